/*
 * Keeps the app's stored Download records in step with the system DownloadManager. When a
 * download-complete broadcast arrives, every stored record not yet marked successful is looked up
 * by its task id in DownloadManager, and the status found there is written back through
 * DownloadDao. Success and failure are also re-broadcast as app actions that carry the task id as
 * a string, and a failed task is removed from DownloadManager and deleted from the store. A click
 * on the download notification opens the system list of downloads.
 */
package com.lanmerex.wosbblibrary.app.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.beans.Download;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.DownloadDao;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import java.util.List;

public class DownloadFileReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The download id carried in the intent is not read, so any completion starts a pass over
        // all unfinished records.
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            handleDownloadComplete(context);
        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            //  This intent is called from the notification bar when the notification for all the downloads is clicked.
            Intent intent1 = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
    }

    /**
     * 处理下载完成
     */
    private void handleDownloadComplete(Context context) {
        // This query feeds only the log line.
        Logger.logInfo("downloads.complete.size:" + DownloadDao.listByStatus(DownloadManager.STATUS_SUCCESSFUL, context).size());
        List<Download> downloads = DownloadDao.listByNotStatus(DownloadManager.STATUS_SUCCESSFUL, context);
        Logger.logInfo("downloads.size:" + downloads.size());
        // With no unfinished records, DownloadManager is never fetched.
        if (downloads.isEmpty()) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        for (int i = 0; i < downloads.size(); i++) {
            Download d = downloads.get(i);
            updateDownloadStatus(d, downloadManager, context);
        }
    }

    private void updateDownloadStatus(Download d, DownloadManager downloadManager, Context context) {
        long taskId = d.getTaskId();
        Logger.logDebug("DownloadFileReceiver:" + taskId);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(taskId);
        // Filtering by one id gives a cursor with at most one row.
        Cursor c = downloadManager.query(query);
        // If DownloadManager no longer knows the task id, the record is left as it is.
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = c.getInt(columnIndex);
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Logger.logInfo(">>>下载暂停");
                    d.setStatus(DownloadManager.STATUS_PAUSED);
                    DownloadDao.saveOrUpdate(d, context);
                    break;
                case DownloadManager.STATUS_PENDING:
                    Logger.logInfo(">>>下载延迟");
                    d.setStatus(DownloadManager.STATUS_PENDING);
                    DownloadDao.saveOrUpdate(d, context);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Logger.logInfo(">>>正在下载");
                    d.setStatus(DownloadManager.STATUS_RUNNING);
                    DownloadDao.saveOrUpdate(d, context);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Logger.logInfo(">>>下载完成");
                    d.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                    DownloadDao.saveOrUpdate(d, context);
                    // The task id is sent as a string, so listeners must read it with
                    // getStringExtra and not as a long.
                    Intent itSuc = new Intent(AppConstants.downloadSuccessAction);
                    Logger.logDebug("Constants.ACTION_DOWNLOAD_SUCCESSFUL:" + AppConstants.downloadSuccessAction);
                    itSuc.putExtra("taskId", String.valueOf(taskId));
                    context.sendBroadcast(itSuc);
                    break;
                // A failed task is stored as failed and announced, then removed from
                // DownloadManager and deleted by task id through DownloadDao.
                case DownloadManager.STATUS_FAILED:
                    Logger.logInfo(">>>下载失败");
                    ToastUtils.showToastRes(context, R.string.download_faild);
                    d.setStatus(DownloadManager.STATUS_FAILED);
                    DownloadDao.saveOrUpdate(d, context);
                    Intent itFail = new Intent(AppConstants.downloadFailedAction);
                    itFail.putExtra("taskId", String.valueOf(taskId));
                    context.sendBroadcast(itFail);
                    downloadManager.remove(taskId);
                    DownloadDao.deleteByTaskId(d.getTaskId(), context);
                    break;
            }
        }
        // The cursor is closed whether or not a row was found.
        c.close();
    }
}
