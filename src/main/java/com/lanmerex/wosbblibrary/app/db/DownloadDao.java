/*
 * Stores download records in the logged-in user's database, identified by task id, with lookups by
 * task id, related URL and status, and deletes by task id or URL. Every method asks
 * DbManager.getUserDb for the database at call time, so results follow whichever user is logged
 * in.
 */
package com.lanmerex.wosbblibrary.app.db;

import android.content.Context;
import android.text.TextUtils;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.lanmerex.wosbblibrary.app.beans.Download;
import com.lanmerex.wosbblibrary.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {
    /**
     * Copies the id of the first row with the same task id onto the argument so the save
     * overwrites it, then logs the save result and returns it narrowed to int.
     */
    public static int saveOrUpdate(Download down, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);

        QueryBuilder<Download> qb = QueryBuilder.create(Download.class)
                .whereEquals("taskId", down.getTaskId());
        List<Download> list = liteOrm.query(qb);
        if (!list.isEmpty()) {
            down.setId(list.get(0).getId());
        }

        long id = liteOrm.save(down);
        Logger.logDebug("save download:" + id);
        return (int) id;
    }

    public static Download findByTaskId(long taskId, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        QueryBuilder<Download> qb = QueryBuilder.create(Download.class)
                .whereEquals("taskId", taskId);
        List<Download> list = liteOrm.query(qb);
        if (!list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }

    /**
     * An empty or null url returns a new empty list without touching the database.
     */
    public static List<Download> listByRelateUrl(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return new ArrayList<Download>();
        }

        LiteOrm liteOrm = DbManager.getUserDb(context);
        QueryBuilder<Download> qb = QueryBuilder.create(Download.class)
                .whereEquals("relateUrl", url);
        return liteOrm.query(qb);
    }

    public static List<Download> listByStatus(int status, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        QueryBuilder<Download> qb = QueryBuilder.create(Download.class)
                .whereEquals("status", status);
        return liteOrm.query(qb);
    }

    /**
     * Returns every download whose status differs from the given one.
     */
    public static List<Download> listByNotStatus(int status, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);

        QueryBuilder<Download> qb = QueryBuilder.create(Download.class)
                .whereNoEquals("status", status);
        return liteOrm.query(qb);
    }

    /**
     * Deletes every row with this task id, not only the first.
     */
    public static void deleteByTaskId(long id, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        WhereBuilder where = new WhereBuilder(Download.class, "taskId = ?", new Object[]{id});
        liteOrm.delete(where);
    }

    /**
     * Removes every row that shares the URL.
     */
    public static void deleteByRelateUrl(String url, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        WhereBuilder where = new WhereBuilder(Download.class, "relateUrl = ?", new Object[]{url});
        liteOrm.delete(where);
    }
}
