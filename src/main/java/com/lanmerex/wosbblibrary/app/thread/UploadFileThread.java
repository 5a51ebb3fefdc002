/*
 * Uploads the files of one upload task to an FTP server on a background thread and reports each
 * stage by broadcast. startUpload gets the org id through the user's RoleHandler and reads the
 * stored FTP parameters for that org. Only when those parameters exist and are available does it
 * build an FtpUploader and call uploadFiles. uploadFiles marks the task with status 1, saves it
 * and broadcasts the prepare action, then starts the transfer. The listener broadcasts per-file
 * failure, progress and success, sets and saves the final status when the batch ends, and
 * broadcasts the task's finish.
 */
package com.lanmerex.wosbblibrary.app.thread;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanmerex.wosbblibrary.app.beans.ServerParamas;
import com.lanmerex.wosbblibrary.app.beans.Upload;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.UploadDao;
import com.lanmerex.wosbblibrary.app.role.BroadcastSender;
import com.lanmerex.wosbblibrary.app.role.RoleHandler;
import com.lanmerex.wosbblibrary.app.upload.FtpUploader;
import com.lanmerex.wosbblibrary.app.upload.UploadHelper;
import com.lanmerex.wosbblibrary.app.upload.UploadListener;
import com.lanmerex.wosbblibrary.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上传单个任务多个文件
 */
public class UploadFileThread extends Thread {

    private User user;
    private Context context;
    private FtpUploader ftpClient;
    private RoleHandler provider;
    /**
     * The task being uploaded; its status and result lists are changed in place and saved through
     * UploadDao.
     */
    private Upload upload;

    public UploadFileThread(User user, Upload upload, Context context) {
        this.context = context;
        this.user = user;
        this.upload = upload;
        provider = RoleHandler.getInstance(context, user);
    }

    public UploadFileThread(User user, int task, int work, String remotePath, List<String> localPaths, Context context) {
        this.context = context;
        // Builds a new Upload from the task, work, remote path and local paths instead of taking
        // an existing one.
        upload = UploadHelper.createUpload(task, work, remotePath, localPaths);
        this.user = user;
        provider = RoleHandler.getInstance(context, user);
    }

    @Override
    public void run() {
        super.run();
        startUpload();
    }

    private void startUpload() {
        Logger.logDebug("UploadFileThread:work");
        // A missing user, role handler or org id only sends a refresh broadcast, and no upload
        // record is written.
        if (user == null || provider == null) {
            BroadcastSender.sendRefreshBroadcast(context);
            return;
        }

        String orgId = provider.getOrgId(user);
        if (TextUtils.isEmpty(orgId)) {
            BroadcastSender.sendRefreshBroadcast(context);
            return;
        }

        ServerParamas params = AppPrefs.getInstance(context).getServerParams(orgId);

        // Missing parameters and unavailable parameters both send the unavailable broadcast with
        // the org id and go no further.
        if (params == null) {//还未拿到ftp参数
            broadcastFtpParamsUnavailable(orgId);
        } else {
            if (!params.isFtpAvailable()) {
                broadcastFtpParamsUnavailable(orgId);
                return;
            }
            // The port string is parsed with Integer.valueOf, so a non-numeric value throws
            // NumberFormatException on this thread.
            ftpClient = new FtpUploader(params.getIp(),
                    Integer.valueOf(params.getFtpPort()), params.getFtpLoginName(),
                    params.getFtpPassword());
            uploadFiles();
        }
    }

    private void uploadFiles() {
        // An empty or missing path list returns without any broadcast or status change.
        if (upload.getDatas() == null || upload.getDatas().isEmpty()) return;
        List<File> files = new ArrayList<>();
        for (String path : upload.getDatas()) {
            files.add(new File(path));
        }

        Intent prepareIntent = new Intent(AppConstants.uploadPrepareAction);
        // Status 1 is saved and broadcast before the transfer starts, so both the stored record
        // and receivers see the task as started.
        upload.setStatus(1);

        UploadDao.saveOrUpdate(upload, context);
        prepareIntent.putExtra(Upload.class.getSimpleName(), upload);
        context.sendBroadcast(prepareIntent);

        ftpClient.uploadFiles(files, upload.getRemotePath(), upload.getTaskId(), upload.getWork(), new UploadListener() {
            @Override
            public void onFileFailed(String taskId, String filePath, int work, int index, int all) {
                Logger.logDebug("onUploadFaild");
                Intent intent = new Intent(AppConstants.uploadFailedAction);
                intent.putExtra("taskId", taskId);
                intent.putExtra("localPath", filePath);
                intent.putExtra("index", index);
                intent.putExtra("all", all);
                intent.putExtra("work", work);
                context.sendBroadcast(intent);
            }

            @Override
            public void onProgress(int status, int percent, String speed,
                                   String taskId, int work, int index, int total) {
                Logger.logDebug("onUploadProgress：" + AppConstants.uploadProgressAction);
                Intent intent = new Intent(AppConstants.uploadProgressAction);
                intent.putExtra("status", status);
                intent.putExtra("percent", percent);
                intent.putExtra("speed", speed);
                intent.putExtra("taskId", taskId);
                intent.putExtra("work", work);
                intent.putExtra("index", index);
                intent.putExtra("all", total);
                context.sendBroadcast(intent);
            }

            @Override
            public void onFileUploaded(String taskId, String filePath, int work, int index, int all) {
                Logger.logDebug("onUploadSuccess");
                Intent intent = new Intent(AppConstants.uploadSuccessAction);
                intent.putExtra("taskId", taskId);
                intent.putExtra("localPath", filePath);
                intent.putExtra("index", index);
                intent.putExtra("all", all);
                intent.putExtra("work", work);
                context.sendBroadcast(intent);
            }

            @Override
            public void onBatchFinished(int status, String taskId, List<String> datas,
                                        List<String> sucDatas, List<String> faildDatas,
                                        Map<String, String> sucMap, int errorCode) {
                Logger.logDebug("onUploadCompleted status:" + status);
                Logger.logDebug("onUploadCompleted action:" + AppConstants.uploadCompleteAction);
                // STATUS_ERROR gives status 3 and clears the lists. STATUS_COMPLETE compares
                // counts: for example, 3 paths with 3 successes gives 4, with 2 gives 2, and with
                // 0 gives 3. Any other status leaves the fields as they were but still saves and
                // broadcasts.
                if (status == FtpUploader.STATUS_ERROR) {
                    upload.setStatus(3);
                    upload.setSucDatas(null);
                    upload.setSucMap(null);
                    upload.setFaildDatas(null);
                } else if (status == FtpUploader.STATUS_COMPLETE) {//上传的方法都已执行完
                    if (datas.size() == sucDatas.size()) {//上传成功
                        upload.setStatus(4);
                        upload.setSucDatas(sucDatas);
                        upload.setSucMap(sucMap);
                        upload.setFaildDatas(faildDatas);
                    } else if (sucDatas.size() > 0 && sucDatas.size() < datas.size()) {//部分成功
                        upload.setStatus(2);
                        upload.setSucDatas(sucDatas);
                        upload.setSucMap(sucMap);
                        upload.setFaildDatas(faildDatas);
                    } else {//失败
                        upload.setStatus(3);
                        upload.setSucDatas(null);
                        upload.setSucMap(null);
                        upload.setFaildDatas(null);
                    }
                }
                // The record is saved before the completion broadcast, and that broadcast also
                // carries the updated Upload and the error code.
                UploadDao.saveOrUpdate(upload, context);
                Intent intent = new Intent(AppConstants.uploadCompleteAction);
                intent.putExtra("taskId", taskId);
                intent.putExtra("errorCode", errorCode);
                intent.putExtra(Upload.class.getSimpleName(), upload);
                context.sendBroadcast(intent);
            }

            @Override
            public void onTaskFinished(int status, String taskId) {
                // Only the status and task id are sent here, and the upload record is not changed.
                Intent intent = new Intent(AppConstants.uploadFinishAction);
                intent.putExtra("status", status);
                intent.putExtra("taskId", taskId);
                context.sendBroadcast(intent);
            }
        });
    }

    private void broadcastFtpParamsUnavailable(String orgId) {
        // Carries the org whose FTP parameters are missing or unavailable.
        Intent intent = new Intent(AppConstants.ftpParamsUnavailableAction);
        intent.putExtra("orgId", orgId);
        context.sendBroadcast(intent);
    }

}
