/*
 * Keeps at most one background image record per picture type in the logged-in user's database by
 * reusing the id of an existing row with the same type before saving.
 */
package com.lanmerex.wosbblibrary.app.db;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.lanmerex.wosbblibrary.app.beans.BackGroundImg;

import java.util.List;

public class BackGroundImgDao {
    /**
     * Copying the found id onto the argument makes save update that row instead of inserting
     * another, and only the first match is used.
     */
    public static void saveOrUpdate(BackGroundImg backGroundImg, Context context){
        LiteOrm liteOrm = DbManager.getUserDb(context);
        QueryBuilder<BackGroundImg> qb = QueryBuilder.create(BackGroundImg.class)
                .whereEquals("pictureType", backGroundImg.getPictureType());
        List<BackGroundImg> list = liteOrm.query(qb);
        if (!list.isEmpty()) {
            backGroundImg.setId(list.get(0).getId());
        }
        liteOrm.save(backGroundImg);
    }

    public static BackGroundImg findByPictureType(String pictureType, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        QueryBuilder<BackGroundImg> qb = QueryBuilder.create(BackGroundImg.class)
                .whereEquals("pictureType", pictureType);
        List<BackGroundImg> list = liteOrm.query(qb);
        if (!list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }
}
