/*
 * Wraps sendBroadcast so each release or refresh event goes out under its AppConstants action with
 * fixed extra keys: taskId for both release results, an int code and a msg text added on failures,
 * and limitId for web refreshes. Receivers must read the same key names and types, for example
 * code with getIntExtra.
 */
package com.lanmerex.wosbblibrary.app.role;

import android.content.Context;
import android.content.Intent;

import com.lanmerex.wosbblibrary.app.config.AppConstants;

/**
 * Description: 发布结果等广播。Each method sends the action MessageControllerReceiver or
 * WebActivity handles, with the extras they read.
 */
public class BroadcastSender {

    /** 动态发布成功 */
    public static void sendCircleReleased(String taskId, Context context) {
        // Each call builds a new implicit Intent, so every receiver registered for the action gets
        // it; the extras are set in the same chained expression.
        context.sendBroadcast(new Intent(AppConstants.releaseCircleSuccessAction).putExtra("taskId", taskId));
    }

    /** 动态发布失败 */
    public static void sendCircleFailed(String taskId, int code, String msg, Context context) {
        context.sendBroadcast(new Intent(AppConstants.releaseCircleFailedAction)
                .putExtra("taskId", taskId).putExtra("code", code).putExtra("msg", msg));
    }

    /** 食谱发布成功 */
    public static void sendRecipeReleased(String taskId, Context context) {
        context.sendBroadcast(new Intent(AppConstants.releaseRecipeSuccessAction).putExtra("taskId", taskId));
    }

    /** 食谱发布失败 */
    public static void sendRecipeFailed(String taskId, int code, String msg, Context context) {
        context.sendBroadcast(new Intent(AppConstants.releaseRecipeFailedAction)
                .putExtra("taskId", taskId).putExtra("code", code).putExtra("msg", msg));
    }

    /** 刷新对应菜单的网页 */
    public static void sendLimitChanged(String limitId, Context context) {
        context.sendBroadcast(new Intent(AppConstants.refreshWebAction).putExtra("limitId", limitId));
    }

    /** 用户信息缺失 */
    public static void sendRefreshBroadcast(Context context) {
        // Carries no extras; the action alone is the signal.
        context.sendBroadcast(new Intent(AppConstants.refreshUserInfoErrorAction));
    }

    // Upload events of circles and recipes: no screen listens for them, so nothing is sent.

    public static void sendUploadPending(Intent intent, Context context) {
    }

    public static void sendUploadQueued(Intent intent, Context context) {
    }

    public static void sendUploadInProgress(Intent intent, Context context) {
    }

    public static void sendUploadFailed(Intent intent, Context context) {
    }

    public static void sendUploadDone(Intent intent, Context context) {
    }
}
