/*
 * Deletes cached data of a released circle on a background thread, choosing what to remove by task
 * type. Nothing is deleted unless the circle has a non-empty resource list. Type 1007 removes the
 * resource files plus the circle and upload records for its task id. Type 1008 removes only the
 * uploaded resource caches and keeps the circle. Type 1009 removes the first resource's local
 * thumbnail plus both records, and any other type does nothing.
 */
package com.lanmerex.wosbblibrary.app.thread;

import android.content.Context;
import android.text.TextUtils;

import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.Resource;
import com.lanmerex.wosbblibrary.app.db.ReleaseCircleDao;
import com.lanmerex.wosbblibrary.app.db.UploadDao;
import com.lanmerex.wosbblibrary.app.upload.UploadHelper;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.StorageManager;

import java.util.List;

/**
 * 清理缓存线程
 */
public class CircleCacheCleanTask extends Thread {
    private Context context;
    private ReleaseCircle releaseCircle;
    /**
     * Selects the cleanup branch; only 1007, 1008 and 1009 have any effect.
     */
    private int taskType;

    public CircleCacheCleanTask(Context context, ReleaseCircle releaseCircle, int taskType) {
        this.context = context;
        this.releaseCircle = releaseCircle;
        this.taskType = taskType;
    }

    @Override
    public void run() {
        super.run();
        clearCaches();
    }

    private void clearCaches() {
        // These guards apply to all three branches, so even 1009, which touches only one
        // thumbnail, needs a non-empty resource list before it runs.
        if (releaseCircle == null) {
            Logger.logDebug("ClearCirclePicsCacheThread releaseCircle");
            return;
        }
        if (releaseCircle.getResource() == null) {
            Logger.logDebug("releaseCircle.getResource() ==null");
            return;
        }
        if (releaseCircle.getResource().isEmpty()) {
            Logger.logDebug("releaseCircle.getResource() is empty");
            return;
        }
        if (taskType == 1007) {//删除本地缓存，需要删除动态，上传任务资源
            UploadHelper.deleteResources(releaseCircle.getResource(), context);
            // Both deletes use the same task id, so the circle and its upload task are removed
            // together.
            ReleaseCircleDao.deleteByTaskId(releaseCircle.getTaskId(), context);
            UploadDao.deleteByTaskId(releaseCircle.getTaskId(), context);
            Logger.logDebug("TASK_CLEAR_CIRCLE_PICS_CACHE complete");
        } else if (taskType == 1008) {//删除动态中心中已上传的资源缓存、不能删除动态
            UploadHelper.deleteCircleResources(releaseCircle, context);
            Logger.logDebug("TASK_CLEAR_CIRCLE_UPLOADED_CACHE_PICS complete");
        } else if (taskType == 1009) {//删除缩略图缓存，并删除动态和上传任务
            Logger.logDebug("TASK_CLEAR_CIRCLE_UPLOADED_CACHE_PICS complete");
            // Only the first resource's thumbnail is deleted, and only when it has a local
            // thumbnail path; the result of the delete call is logged.
            List<Resource> datas = releaseCircle.getResource();
            if (datas != null && datas.size() > 0) {
                Resource resource = datas.get(0);
                if (resource != null && !TextUtils.isEmpty(resource.getLocalThumb())) {
                    Logger.logDebug("delete:" + StorageManager.getInstance(context).deleteFile(resource.getLocalThumb()));
                }
            }
            ReleaseCircleDao.deleteByTaskId(releaseCircle.getTaskId(), context);
            UploadDao.deleteByTaskId(releaseCircle.getTaskId(), context);

        }
    }
}
