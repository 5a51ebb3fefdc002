/*
 * Deletes cached data of a released recipe on a background thread, chosen by task type. A null
 * recipe, or a null or empty resource list, ends the task with a debug log. Type 1011 removes the
 * resource files plus the recipe and upload records for the recipe's task id. Type 1012 removes
 * only the uploaded resource caches through UploadHelper, and any other type does nothing.
 */
package com.lanmerex.wosbblibrary.app.thread;

import android.content.Context;

import com.lanmerex.wosbblibrary.app.beans.ReleaseRecipe;
import com.lanmerex.wosbblibrary.app.db.ReleaseRecipeDao;
import com.lanmerex.wosbblibrary.app.db.UploadDao;
import com.lanmerex.wosbblibrary.app.upload.UploadHelper;
import com.lanmerex.wosbblibrary.utils.Logger;

public class RecipeCacheCleanTask extends Thread {
    private Context context;
    private ReleaseRecipe recipe;
    /**
     * Only 1011 and 1012 select a branch.
     */
    private int taskType;

    public RecipeCacheCleanTask(Context context, ReleaseRecipe recipe, int taskType) {
        this.context = context;
        this.recipe = recipe;
        this.taskType = taskType;
    }

    @Override
    public void run() {
        super.run();
        clearCaches();
    }

    private void clearCaches() {
        if (recipe == null) {
            Logger.logDebug("ClearCirclePicsCacheThread releaseCircle");
            return;
        }
        if (recipe.getResource() == null) {
            Logger.logDebug("releaseCircle.getResource() ==null");
            return;
        }
        if (recipe.getResource().isEmpty()) {
            Logger.logDebug("releaseCircle.getResource() is empty");
            return;
        }
        if (taskType == 1011) {//删除本地缓存，同时删除食谱和上传任务
            UploadHelper.deleteResources(recipe.getResource(), context);
            // The recipe and upload records share the task id, so both are removed together.
            ReleaseRecipeDao.deleteByTaskId(recipe.getTaskId(), context);
            UploadDao.deleteByTaskId(recipe.getTaskId(), context);
            Logger.logDebug("TASK_CLEAR_CIRCLE_PICS_CACHE complete");
        } else if (taskType == 1012) {//删除已上传的资源缓存
            UploadHelper.deleteRecipeResources(recipe, context);
            Logger.logDebug("TASK_CLEAR_CIRCLE_UPLOADED_CACHE_PICS complete");
        }
    }
}
