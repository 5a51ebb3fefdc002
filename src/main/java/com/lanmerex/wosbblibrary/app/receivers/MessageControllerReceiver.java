/*
 * Routes the app's own broadcasts about head-image uploads and circle or recipe releases to
 * toasts, dialogs and follow-up tasks. A failed release marks its stored ReleaseCircle or
 * ReleaseRecipe as not released and opens a dialog. Error codes 3 and 4 open CustomDialogActivity
 * with the matching auth-failed action, and that action is handled here with a "btn" extra. A
 * successful release shows a toast, sends a limit change for a menu id and starts the next task
 * for the stored record through OprationLauncher. Head-upload results arrive as
 * uploadHeadPicAction with the extras HeadImageUploader sets.
 */
package com.lanmerex.wosbblibrary.app.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.beans.Download;
import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.ReleaseRecipe;
import com.lanmerex.wosbblibrary.app.beans.Resource;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.DownloadDao;
import com.lanmerex.wosbblibrary.app.db.ReleaseCircleDao;
import com.lanmerex.wosbblibrary.app.db.ReleaseRecipeDao;
import com.lanmerex.wosbblibrary.app.role.BroadcastSender;
import com.lanmerex.wosbblibrary.app.role.LogoutHelper;
import com.lanmerex.wosbblibrary.app.service.OprationLauncher;
import com.lanmerex.wosbblibrary.app.ui.commons.CustomDialogActivity;
import com.lanmerex.wosbblibrary.app.ui.commons.UploadFaildDialogActivity;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

public class MessageControllerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(AppConstants.uploadHeadPicAction)) {
            showMessageToast(intent, context);
        } else if (action.equals(AppConstants.ftpParamsUnavailableAction)) {
            // HeadImageUploader sends this when server params are missing or have an empty id,
            // just before its own failure broadcast.
            ToastUtils.showToastRes(context, R.string.fetch_server_params_available);
        } else if (action.equals(AppConstants.releaseCircleFailedAction)) {
            String taskId = intent.getStringExtra("taskId");
            String msg;
            // An absent or empty msg extra falls back to the generic release-failed text.
            if (TextUtils.isEmpty(intent.getStringExtra("msg"))) {
                msg = context.getString(R.string.release_faild);
            } else {
                msg = intent.getStringExtra("msg");
            }
            ReleaseCircle releaseCircle = ReleaseCircleDao.findByTaskId(taskId, context);
            // Status 0 marks a still stored circle as not released.
            if (releaseCircle != null) {
                releaseCircle.setStatus(0);
                ReleaseCircleDao.saveOrUpdate(releaseCircle, context);
            }
            // A missing code extra reads as 0, so only codes 3 and 4 reach the re-login dialog.
            int errorCode = intent.getIntExtra("code", 0);
            if (errorCode == 3 || errorCode == 4) {
                // The same action is handled further down, where btn and taskId extras decide what
                // follows.
                CustomDialogActivity.start(AppConstants.circleReleaseAuthFailedAction, msg, taskId, context.getString(R.string.re_login), context.getString(R.string.save_and_relogin), "", context);
            } else {
                UploadFaildDialogActivity.start(msg, taskId, 0, context);
            }
        } else if (action.equals(AppConstants.releaseCircleSuccessAction)) {
            ToastUtils.showToastRes(context, R.string.release_suc);
            // Circles use the menu id constant from AppConstants.MenuIds, while the recipe branch
            // passes its own literal id.
            BroadcastSender.sendLimitChanged(AppConstants.MenuIds.menuId, context);
            String taskId = intent.getStringExtra("taskId");
            ReleaseCircle c = ReleaseCircleDao.findByTaskId(taskId, context);
            if (c != null) {
                Logger.logDebug("release success:" + JSON.toJSONString(c));
                // Type 0 restarts the circle with task code 1007 and type 1 with 1009; any other
                // type starts nothing.
                if (c.getCircleType() == 0) {
                    OprationLauncher.startCircleTask(1007, c, context);
                } else if (c.getCircleType() == 1) {
                    // Only the first resource of a type 1 circle is recorded. It becomes a
                    // Download already marked successful, whose url and related url are the
                    // resource's original and whose path is its local file.
                    if (c.getResource() != null) {
                        if (!c.getResource().isEmpty()) {
                            Resource r = c.getResource().get(0);
                            if (r != null) {
                                Download d = new Download();
                                d.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                                d.setRelateUrl(r.getOriginal());
                                d.setUrl(r.getOriginal());
                                d.setPath(r.getLocalPath());
                                // No DownloadManager task exists for this record, so the current
                                // time in milliseconds is used as its task id.
                                d.setTaskId(System.currentTimeMillis());
                                DownloadDao.saveOrUpdate(d, context);
                                Logger.logDebug("upload success:" + JSON.toJSONString(d));
                            }
                        }
                    }
                    OprationLauncher.startCircleTask(1009, c, context);
                }
            }
        } else if (action.equals(AppConstants.refreshUserInfoErrorAction)) {
            ToastUtils.showToastRes(context, R.string.user_info_error);
        } else if (action.equals(AppConstants.circleReleaseAuthFailedAction)) {
            // Button 1 sends the user to account login and restarts the stored circle task. Button
            // 2 only goes to login, and 0, when the extra is missing, does nothing.
            int btnClick = intent.getIntExtra("btn", 0);
            String taskId = intent.getStringExtra("taskId");
            if (btnClick == 1) {
                LogoutHelper.skipToAccountLogin(context);
                ReleaseCircle circle = ReleaseCircleDao.findByTaskId(taskId, context);
                if (circle != null) {
                    // Same type-to-code choice as in the success branch.
                    if (circle.getCircleType() == 0) {
                        OprationLauncher.startCircleTask(1007, circle, context);
                    } else if (circle.getCircleType() == 1) {
                        OprationLauncher.startCircleTask(1009, circle, context);
                    }
                }
            } else if (btnClick == 2) {
                LogoutHelper.skipToAccountLogin(context);
            }
        } else if (action.equals(AppConstants.releaseRecipeFailedAction)) {
            Logger.logWarn("发不食谱失败");
            String taskId = intent.getStringExtra("taskId");
            String msg;
            if (TextUtils.isEmpty(intent.getStringExtra("msg"))) {
                msg = context.getString(R.string.release_faild);
            } else {
                msg = intent.getStringExtra("msg");
            }
            ReleaseRecipe r = ReleaseRecipeDao.findByTaskId(taskId, context);
            // As in the circle branch, a still stored recipe is marked not released. The retry
            // dialog uses kind 1 for a recipe.
            if (r != null) {
                r.setStatus(0);
                ReleaseRecipeDao.saveOrUpdate(r, context);
            }
            int errorCode = intent.getIntExtra("code", 0);
            if (errorCode == 3 || errorCode == 4) {
                CustomDialogActivity.start(AppConstants.recipeReleaseAuthFailedAction, msg, taskId, context.getString(R.string.re_login), context.getString(R.string.save_and_relogin), "", context);
            } else {
                UploadFaildDialogActivity.start(msg, taskId, 1, context);
            }
        } else if (action.equals(AppConstants.recipeReleaseAuthFailedAction)) {
            // Works like the circle case, but after button 1 a found recipe is restarted with code
            // 1011 and no type check.
            int btnClick = intent.getIntExtra("btn", 0);
            String taskId = intent.getStringExtra("taskId");
            if (btnClick == 1) {
                LogoutHelper.skipToAccountLogin(context);
                ReleaseRecipe recipe = ReleaseRecipeDao.findByTaskId(taskId, context);
                if (recipe != null) {
                    OprationLauncher.startRecipeTask(1011, recipe, context);
                }
            } else if (btnClick == 2) {
                LogoutHelper.skipToAccountLogin(context);
            }
        } else if (action.equals(AppConstants.releaseRecipeSuccessAction)) {
            ToastUtils.showToastRes(context, R.string.release_suc);
            BroadcastSender.sendLimitChanged("MNU_23_027", context);
            String taskId = intent.getStringExtra("taskId");
            ReleaseRecipe c = ReleaseRecipeDao.findByTaskId(taskId, context);
            if (c != null) {
                Logger.logDebug("release success:" + JSON.toJSONString(c));
                // Success restarts the stored recipe with the same code 1011 used after re-login.
                OprationLauncher.startRecipeTask(1011, c, context);
            }
        }
    }

    /**
     * 显示头像更新结果
     */
    private void showMessageToast(Intent intent, Context context) {
        // msgType 2 shows the message only. msgType 1 also tells head views to refresh, choosing
        // the user or role action by isUploadUser. A missing msgType reads as 0 and does nothing.
        int type = intent.getIntExtra("msgType", 0);
        boolean isUser = intent.getBooleanExtra("isUploadUser", false);
        String msg = intent.getStringExtra("msg");
        if (type == 2) {
            ToastUtils.showToast(context, msg);
        } else if (type == 1) {
            //更新用户头像成功后，发送刷新View的广播
            ToastUtils.showToast(context, msg);
            // HeadImageUploader sets isUploadUser for the signed-in user's own head and leaves it
            // false for a student, class or kindergarten image.
            if (isUser) {
                context.sendBroadcast(new Intent(AppConstants.refreshUserHeadAction));
            } else {
                context.sendBroadcast(new Intent(AppConstants.refreshRoleHeadAction));
            }
        }
    }
}
