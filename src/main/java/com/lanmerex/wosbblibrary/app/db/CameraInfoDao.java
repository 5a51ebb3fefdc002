/*
 * Reads and writes camera records in the shared main database, matching rows by camera id, through
 * a single lazily created instance that holds one LiteOrm handle.
 */
package com.lanmerex.wosbblibrary.app.db;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.lanmerex.wosbblibrary.app.beans.CameraInfo;

import java.util.List;

public class CameraInfoDao {
    private static CameraInfoDao instance;
    private Context context;
    private LiteOrm orm;

    private CameraInfoDao(Context context) {
        this.context = context;
        orm = DbManager.getDefaultDb(context);
    }

    public static CameraInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new CameraInfoDao(context);
        }
        return instance;
    }

    /**
     * When a row with the same camera id exists, its id is copied onto the argument so save
     * replaces that row, and the result of save is narrowed to int.
     */
    public int saveOrUpdate(CameraInfo cameraInfo) {
        QueryBuilder<CameraInfo> qb = QueryBuilder.create(CameraInfo.class)
                .whereEquals("cameraId", cameraInfo.getCameraId());
        List<CameraInfo> list = orm.query(qb);
        if (!list.isEmpty()) {
            cameraInfo.setId(list.get(0).getId());
        }
        return (int) orm.save(cameraInfo);
    }

    /**
     * Returns the first match, or null when none exists.
     */
    public CameraInfo findByCameraId(String cameraId) {
        QueryBuilder<CameraInfo> qb = QueryBuilder.create(CameraInfo.class)
                .whereEquals("cameraId", cameraId);
        List<CameraInfo> list = orm.query(qb);
        if (!list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }
}
