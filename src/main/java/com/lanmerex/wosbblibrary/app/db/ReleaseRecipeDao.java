/*
 * Persists recipe release tasks in the logged-in user's database, keyed by task id, with
 * save-or-update, lookup and delete.
 */
package com.lanmerex.wosbblibrary.app.db;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.lanmerex.wosbblibrary.app.beans.ReleaseRecipe;
import com.lanmerex.wosbblibrary.utils.Logger;

import java.util.List;

public class ReleaseRecipeDao {
    /**
     * When a row with the same task id exists, its id is copied onto the argument so save updates
     * that row. The match count is logged, and the save result is narrowed to int.
     */
    public static int saveOrUpdate(ReleaseRecipe releaseRecipe, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        QueryBuilder<ReleaseRecipe> qb = QueryBuilder.create(ReleaseRecipe.class)
                .whereEquals("taskId", releaseRecipe.getTaskId());

        List<ReleaseRecipe> list = liteOrm.query(qb);
        Logger.logDebug("saveOrUpdate:"+list.size());
        if (!list.isEmpty()) {
            releaseRecipe.setId(list.get(0).getId());
        }
        return (int) liteOrm.save(releaseRecipe);
    }

    /**
     * Returns the first match, or null when none exists.
     */
    public static ReleaseRecipe findByTaskId(String taskId, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        QueryBuilder<ReleaseRecipe> qb = QueryBuilder.create(ReleaseRecipe.class)
                .whereEquals("taskId", taskId);
        List<ReleaseRecipe> list = liteOrm.query(qb);
        if (!list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Deletes every row with the task id and returns LiteOrm's count.
     */
    public static int deleteByTaskId(String taskId, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        WhereBuilder where = new WhereBuilder(ReleaseRecipe.class, "taskId = ?", new Object[]{taskId});
        return liteOrm.delete(where);
    }
}
