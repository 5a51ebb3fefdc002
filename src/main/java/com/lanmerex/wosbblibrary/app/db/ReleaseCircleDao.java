/*
 * Persists release-circle tasks in the logged-in user's database keyed by task id, and turns
 * picked images into Resource entries that point at cache copies. Save, find and delete all get
 * the database from DbManager.getUserDb when called.
 */
package com.lanmerex.wosbblibrary.app.db;

import android.content.Context;
import android.text.TextUtils;

import com.jph.takephoto.model.TImage;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.Resource;
import com.lanmerex.wosbblibrary.app.beans.ServerParamas;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.StorageManager;

import java.util.ArrayList;
import java.util.List;

public class ReleaseCircleDao {
    /**
     * Copies the id of the first row with the same task id onto the argument so save updates it,
     * and logs how many rows matched.
     */
    public static int saveOrUpdate(ReleaseCircle releaseCircle, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        QueryBuilder<ReleaseCircle> qb = QueryBuilder.create(ReleaseCircle.class)
                .whereEquals("taskId", releaseCircle.getTaskId());

        List<ReleaseCircle> list = liteOrm.query(qb);
        Logger.logDebug("saveOrUpdate:"+list.size());
        if (!list.isEmpty()) {
            releaseCircle.setId(list.get(0).getId());
        }
        return (int) liteOrm.save(releaseCircle);
    }

    public static ReleaseCircle findByTaskId(String taskId, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        QueryBuilder<ReleaseCircle> qb = QueryBuilder.create(ReleaseCircle.class)
                .whereEquals("taskId", taskId);
        List<ReleaseCircle> list = liteOrm.query(qb);
        if (!list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Returns the count LiteOrm reports for deleting every row with this task id.
     */
    public static int deleteByTaskId(String taskId, Context context) {
        LiteOrm liteOrm = DbManager.getUserDb(context);
        WhereBuilder where = new WhereBuilder(ReleaseCircle.class, "taskId = ?", new Object[]{taskId});
        return liteOrm.delete(where);
    }

    /**
     * Copies each image's original file into the cache through StorageManager, and skips the image
     * with a warning when no path comes back, so the result can be shorter than orginPics. Each
     * kept Resource records the original path, the cache copy, the compressed path as its
     * thumbnail, resource type "1", and the id of current as its server. A null orginPics throws.
     */
    public static List<Resource> buildResources(ServerParamas current, List<TImage> orginPics, Context context) {
        List<Resource> resources = new ArrayList<>();
        for (TImage imageItem : orginPics) {
            Resource resource = new Resource();
            String gImg = imageItem.getOriginalPath();
            String tmpPath = StorageManager.getInstance(context).copyToCache(gImg);
            if (TextUtils.isEmpty(tmpPath)) {
                Logger.logWarn("生成临时文件出错:跳过改图片..");
                continue;
            }

            resource.setLocalOriginalPath(imageItem.getOriginalPath());
            resource.setLocalPath(tmpPath);
            resource.setResourceServerId(current.getId());
            resource.setLocalThumb(imageItem.getCompressPath());
            resource.setResourceType("1");
            resources.add(resource);
        }

        return resources;
    }

}
