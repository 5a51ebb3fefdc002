/*
 * Receives upload broadcasts and routes each by its action string and a numeric work code. A
 * prepare broadcast sets status 1 on the stored ReleaseCircle or ReleaseRecipe for the task,
 * relays a broadcast through BroadcastSender and shows ProgressDialogActivity. Progress broadcasts
 * are logged; for work 101 or 102 they are re-sent as dialog refresh broadcasts, and for 103 they
 * are relayed. A completion broadcast branches on the Upload status. Status 4 attaches the uploads
 * to the stored record, saves it and starts the next job through OprationLauncher; status 2 saves
 * and reports; status 3 reports an error message chosen from the error code. Per-file success
 * deletes the local copy, and a finish broadcast dismisses the progress dialog.
 */
package com.lanmerex.wosbblibrary.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.config.ResultCodes;
import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.ReleaseRecipe;
import com.lanmerex.wosbblibrary.app.beans.Upload;
import com.lanmerex.wosbblibrary.app.db.ReleaseCircleDao;
import com.lanmerex.wosbblibrary.app.db.ReleaseRecipeDao;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.upload.FtpUploader;
import com.lanmerex.wosbblibrary.app.upload.UploadHelper;
import com.lanmerex.wosbblibrary.app.role.BroadcastSender;
import com.lanmerex.wosbblibrary.app.service.OprationLauncher;
import com.lanmerex.wosbblibrary.app.ui.commons.ProgressDialogActivity;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.StorageManager;

/**
 * The class has no fields, so each onReceive call works only from the incoming intent and the rows
 * it looks up by task id.
 */
public class UploadFileReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Each branch compares the action against one AppConstants action string, and an action
        // matching none of them does nothing.
        if (action.equals(AppConstants.uploadPrepareAction)) {
            Logger.logDebug("---upload prepare----");
            // The Upload extra is keyed by its class's simple name, the same key OprationLauncher
            // uses when it hands an Upload to OprationService.
            Upload upload = (Upload) intent.getSerializableExtra(Upload.class
                    .getSimpleName());
            // If the Upload extra is missing, the whole prepare step is skipped, including the
            // progress dialog.
            if (upload != null) {
                Logger.logDebug("upload :" + upload.toString());
                int work = upload.getWork();
                if (work == 103
                        || work == 104) {
                    // 班级圈
                    ReleaseCircle circle = ReleaseCircleDao.findByTaskId(
                            upload.getTaskId(), context);
                    // If no circle is stored for the task, the broadcast and the dialog still
                    // happen and only the status write is skipped. The write goes back through the
                    // same DAO, so later lookups by task id see status 1.
                    if (circle != null) {
                        circle.setStatus(1);
                        ReleaseCircleDao.saveOrUpdate(circle, context);
                    }
                    // 通知
                    BroadcastSender.sendUploadPending(intent, context);
                } else if (work == 107) {
                    // 食谱发布
                    ReleaseRecipe recipe = ReleaseRecipeDao.findByTaskId(
                            upload.getTaskId(), context);
                    // This mirrors the circle case for recipes: without a stored recipe, only the
                    // status write is skipped.
                    if (recipe != null) {
                        recipe.setStatus(1);
                        ReleaseRecipeDao.saveOrUpdate(recipe, context);
                    }
                    // 通知
                    BroadcastSender.sendUploadQueued(intent, context);
                }
                // This runs for any work code, including codes that match neither branch above;
                // the finish branch closes the dialog later with ProgressDialogActivity.dismiss().
                ProgressDialogActivity.show(upload.getTaskId(), context);
            }
        } else if (action.equals(AppConstants.uploadFailedAction)) {
            Logger.logWarn("---upload faild----");
            Logger.logWarn("任务id:" + intent.getStringExtra("taskId"));
            // Per-file extras (taskId, localPath, index, all, work) are read straight from the
            // intent, not from an Upload object; index, all and work default to 0 when absent.
            String localPath = intent.getStringExtra("localPath");
            Logger.logWarn("本地文件路径:" + localPath);
            Logger.logWarn("当前文件索引:" + intent.getIntExtra("index", 0));
            Logger.logWarn("文件总数:" + intent.getIntExtra("all", 0));
            int work = intent.getIntExtra("work", 0);
            // Only work 103 is relayed; for other work codes the failure is only logged.
            if (work == 103) {
                BroadcastSender.sendUploadFailed(intent, context);
            }
        } else if (action.equals(AppConstants.uploadSuccessAction)) {
            Logger.logInfo("---upload success----");
            String localPath = intent.getStringExtra("localPath");
            Logger.logInfo("任务id:" + intent.getStringExtra("taskId"));
            Logger.logInfo("本地文件路径:" + localPath);
            Logger.logInfo("当前文件索引:" + intent.getIntExtra("index", 0));
            Logger.logInfo("文件总数:" + intent.getIntExtra("all", 0));
            int work = intent.getIntExtra("work", 0);
            // For work 103 the done broadcast goes out first and then the file at localPath is
            // deleted; work 107 only deletes the file, and other work codes keep it.
            if (work == 103) {
                // 上传成功后删除本地文件
                BroadcastSender.sendUploadDone(intent, context);
                StorageManager.getInstance(context).deleteFile(
                        localPath);
            } else if(work == 107) {
                // 上传成功后删除本地文件
                StorageManager.getInstance(context).deleteFile(
                        localPath);
            }
        } else if (action.equals(AppConstants.uploadProgressAction)) {
            Logger.logVerbose("---upload progress----");
            // status, work and percent default to 0 when the extras are absent.
            int status = intent.getIntExtra("status", 0);
            int work = intent.getIntExtra("work", 0);
            int percent = intent.getIntExtra("percent", 0);
            String uploadSpeed = intent.getStringExtra("speed");
            String msg = "";
            // When status is neither STATUS_START nor STATUS_PROGRESS, msg stays empty and the
            // text built below starts with the comma, for example ",<speed>".
            if (status == FtpUploader.STATUS_START) {
                Logger.logVerbose("连接成功");
                msg = context.getString(R.string.connect_suc);
            } else if (status == FtpUploader.STATUS_PROGRESS) {
                Logger.logVerbose("上传中");
                msg = context.getString(R.string.uploading);
            }
            Logger.logVerbose("任务id:" + intent.getStringExtra("taskId"));
            Logger.logVerbose("上传百分比:" + percent + "%");
            Logger.logVerbose("上传速度:" + uploadSpeed);
            Logger.logVerbose("当前文件索引:" + intent.getIntExtra("index", 0));
            Logger.logVerbose("文件总数:" + intent.getIntExtra("all", 0));
            Logger.logVerbose("work:" + work);
            // StringBuffer.append writes "null" for a null String, so a missing speed extra gives
            // text such as "<uploading text>,null".
            StringBuffer sb = new StringBuffer();
            sb.append(msg).append(",").append(uploadSpeed);
            // Work 101 and 102 differ only in the action of the refresh broadcast. Both carry the
            // combined text, the percent as received (for example 42) and isShow set to true.
            if (work == 101) {
                Intent broadIntent = new Intent(
                        AppConstants.refreshMainProgressDialogAction);
                broadIntent.putExtra("msg", sb.toString());
                broadIntent.putExtra("percent", percent);
                broadIntent.putExtra("isShow", true);
                context.sendBroadcast(broadIntent);
            } else if (work == 102) {
                Intent broadIntent = new Intent(
                        AppConstants.refreshRoleProgressDialogAction);
                broadIntent.putExtra("msg", sb.toString());
                broadIntent.putExtra("percent", percent);
                broadIntent.putExtra("isShow", true);
                context.sendBroadcast(broadIntent);
            } else if (work == 103) {
                // Work 103 passes the original intent to BroadcastSender, so its extras go through
                // unchanged and the combined text is not used.
                BroadcastSender.sendUploadInProgress(intent, context);
            }
            Logger.logDebug("-----------------------------------------");
        } else if (action.equals(AppConstants.uploadCompleteAction)) {
            Logger.logDebug("---upload completed----");
            // This reads the same Upload extra key as the prepare branch; if it is missing,
            // nothing happens.
            Upload upload = (Upload) intent.getSerializableExtra(Upload.class
                    .getSimpleName());
            if (upload != null) {
                Logger.logDebug("upload :" + upload.toString());
                // For work 101 and 102, status 4 restarts OprationService with the current user.
                // 101 goes through startUploadRetry (code 1003) and 102 through startUploadCancel
                // (code 1004), which reach startUploadWithRetry with isSuc true and false
                // respectively.
                if (upload.getStatus() == 4) {//文件上传成功
                    if (upload.getWork() == 101) {
                        // 开始网络请求
                        OprationLauncher.startUploadRetry(
                                UserDao.getCurrentUser(context), upload,
                                context);
                    } else if (upload.getWork() == 102) {
                        OprationLauncher.startUploadCancel(
                                UserDao.getCurrentUser(context), upload,
                                context);
                    } else if (upload.getWork() == 103
                            || upload.getWork() == 104) {
                        //设置 附件上传地址
                        ReleaseCircle circle = ReleaseCircleDao.findByTaskId(
                                upload.getTaskId(), context);
                        // The circle is saved before startCircleRelease, so the stored row already
                        // holds the attached uploads when the serialized copy reaches the service.
                        UploadHelper.attachCircleUploads(upload, circle);
                        ReleaseCircleDao.saveOrUpdate(circle, context);
                        // 提交任务
                        OprationLauncher.startCircleRelease(circle, context);
                    } else if (upload.getWork() == 107) {
                        //设置 附件上传地址
                        ReleaseRecipe recipe = ReleaseRecipeDao
                                .findByTaskId(upload.getTaskId(), context);
                        // The same ordering applies to recipes: attach, save, then start the
                        // release with code 1010.
                        UploadHelper.attachRecipeUploads(upload, recipe);
                        ReleaseRecipeDao.saveOrUpdate(recipe, context);
                        // 提交任务
                        OprationLauncher.startRecipeRelease(recipe, context);

                    }
                } else if (upload.getStatus() == 2) {
                    // Status 2 attaches and saves like status 4 but starts no release. It reports
                    // the task through sendCircleFailed or sendRecipeFailed, using
                    // ResultCodes.RELEASE_SUCCESS and the release_suc_a_lot text.
                    if (upload.getWork() == 103
                            || upload.getWork() == 104) {
                        //设置 附件上传地址
                        ReleaseCircle circle = ReleaseCircleDao.findByTaskId(
                                upload.getTaskId(), context);
                        UploadHelper.attachCircleUploads(upload, circle);
                        // Saving and notifying happen only when a circle is stored for the task
                        // id.
                        if (circle != null) {
                            ReleaseCircleDao.saveOrUpdate(circle, context);
                            String taskId = upload.getTaskId();
                            // 成功失败通知提醒
                            BroadcastSender.sendCircleFailed(taskId,
                                    ResultCodes.RELEASE_SUCCESS, context
                                            .getString(R.string.release_suc_a_lot),
                                    context);
                        }
                    } else if (upload.getWork() == 107) {
                        //设置 附件上传地址
                        ReleaseRecipe recipe = ReleaseRecipeDao
                                .findByTaskId(upload.getTaskId(), context);
                        UploadHelper.attachRecipeUploads(upload, recipe);
                        // As with circles, a recipe missing from the DAO gets no save and no
                        // broadcast.
                        if (recipe != null) {
                            ReleaseRecipeDao.saveOrUpdate(recipe, context);
                            String taskId = upload.getTaskId();
                            // 成功失败通知提醒
                            BroadcastSender.sendRecipeFailed(taskId,
                                    ResultCodes.RELEASE_SUCCESS, context
                                            .getString(R.string.release_suc_a_lot),
                                    context);
                        }
                    }
                } else if (upload.getStatus() == 3) {//文件上传失败
                    // 失败通知提醒
                    int errorCode = intent.getIntExtra("errorCode", 0);
                    // errorCode is read from the intent, not the Upload, and defaults to 0.
                    // FTP_CONNECT_FAILED and FTP_LIMIT_FAILED each get their own string; any other
                    // code, including an absent extra, is sent with an empty message.
                    if (upload.getWork() == 103
                            || upload.getWork() == 104) {
                        ReleaseCircle circle = ReleaseCircleDao.findByTaskId(
                                upload.getTaskId(), context);
                        // If no circle is stored for the task, no failure broadcast is sent.
                        if (circle != null) {
                            String taskId = upload.getTaskId();
                            if (errorCode == ResultCodes.FTP_CONNECT_FAILED) {
                                BroadcastSender.sendCircleFailed(taskId,
                                        errorCode, context
                                                .getString(R.string.connect_ftp_faild),
                                        context);
                            } else if (errorCode == ResultCodes.FTP_LIMIT_FAILED) {
                                BroadcastSender.sendCircleFailed(taskId,
                                        errorCode, context
                                                .getString(R.string.get_ftp_limit_faild),
                                        context);
                            } else {
                                BroadcastSender.sendCircleFailed(taskId,
                                        errorCode, "", context);
                            }
                        }
                    } else if (upload.getWork() == 107) {
                        ReleaseRecipe recipe = ReleaseRecipeDao.findByTaskId(
                                upload.getTaskId(), context);
                        // The recipe case follows the same rules: without a stored recipe nothing
                        // is sent, and unknown codes get an empty message.
                        if (recipe != null) {
                            String taskId = upload.getTaskId();
                            if (errorCode == ResultCodes.FTP_CONNECT_FAILED) {
                                BroadcastSender.sendRecipeFailed(taskId, errorCode,
                                        context.getString(R.string.connect_ftp_faild),
                                        context);
                            } else if (errorCode == ResultCodes.FTP_LIMIT_FAILED) {
                                BroadcastSender.sendRecipeFailed(taskId, errorCode,
                                        context.getString(R.string.get_ftp_limit_faild),
                                        context);
                            } else {
                                BroadcastSender.sendRecipeFailed(taskId, errorCode, "", context);
                            }
                        }
                    }
                }
            }
        } else if (action.equals(AppConstants.uploadFinishAction)) {
            Logger.logError("---upload finish----");
            // status and taskId are only logged; the dialog is dismissed for every finish
            // broadcast, whichever task it names.
            int status = intent.getIntExtra("status", 0);
            Logger.logVerbose("status:" + status);
            String taskId = intent.getStringExtra("taskId");
            Logger.logVerbose("任务id:" + taskId);
            ProgressDialogActivity.dismiss();
        }
    }
}
