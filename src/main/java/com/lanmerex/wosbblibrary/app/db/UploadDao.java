/*
 * Stores upload tasks in the logged-in user's database keyed by task id. saveOrUpdate reuses the
 * id of an existing row with that task id, so the save overwrites it instead of adding a
 * duplicate.
 */
package com.lanmerex.wosbblibrary.app.db;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.lanmerex.wosbblibrary.app.beans.Upload;

import java.util.List;

public class UploadDao {
    public static int saveOrUpdate(Upload upload, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);

        QueryBuilder<Upload> qb = QueryBuilder.create(Upload.class)
                .whereEquals("taskId", upload.getTaskId());
        List<Upload> list = liteOrm.query(qb);
        if (!list.isEmpty()) {
            upload.setId(list.get(0).getId());
        }

        return (int) liteOrm.save(upload);

    }

    /**
     * Removes every row with the task id and returns the count from LiteOrm.
     */
    public static int deleteByTaskId(String taskId, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        WhereBuilder where = new WhereBuilder(Upload.class, "taskId = ?", new Object[]{taskId});
        return liteOrm.delete(where);
    }

    /**
     * Returns the first match, or null when none exists.
     */
    public static Upload findByTaskId(String userUploadTaskId, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        QueryBuilder<Upload> qb = QueryBuilder.create(Upload.class)
                .whereEquals("taskId", userUploadTaskId);
        List<Upload> list = liteOrm.query(qb);
        if (!list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }
}
