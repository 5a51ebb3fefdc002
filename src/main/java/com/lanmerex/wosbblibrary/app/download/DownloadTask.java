/*
 * Enqueues one file with the system DownloadManager, saves a record of it in the local download
 * table, then polls its progress every two seconds on a private single-thread scheduler. Each poll
 * reads bytes and status through queryProgress. While the system reports the download as running,
 * the poll sends a broadcast with the task id, sizes, percent and speed. Otherwise it reads the
 * stored record again and cancels itself if the record is gone or its stored status is no longer
 * running. startDownload must run first, because it sets the manager, the id and the future that
 * the poller uses.
 */
package com.lanmerex.wosbblibrary.app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.lanmerex.wosbblibrary.app.beans.Download;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.DownloadDao;
import com.lanmerex.wosbblibrary.app.ui.commons.ProgressDownloadDialogActivity;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.SpeedMeter;
import com.lanmerex.wosbblibrary.utils.StorageManager;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 下载单个文件
 */
public class DownloadTask {

    /**
     * Assigned only in startDownload, and queryProgress uses it, so startDownload has to be called
     * before any query.
     */
    private DownloadManager downloadManager;
    /**
     * Set before the poller is scheduled, so its first run, at delay 0, already queries this id.
     */
    private long taskId;
    /**
     * A single thread, so successive poll runs for this task never overlap.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Handle of the repeating poll, used by the poller to cancel itself.
     */
    private Future<?> progressFuture;
    private Context context;

    public DownloadTask(Context context) {
        this.context = context;
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * 创建下载
     */
    public long startDownload(String url, String filename, String local_dir, String path,int work) {

        // create download request
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The system holds the transfer while the device is roaming.
        request.setAllowedOverRoaming(false);

        // set mime type and destination
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        request.setMimeType(mimeType);
        // The system notification is shown while the download is in progress.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        // The file goes to path, the public external directory named by local_dir plus filename
        // (hosts from Android 10 on refuse a directory name that is not a standard one there).
        request.setDestinationUri(Uri.fromFile(new File(path)));

        // get download service and enqueue file
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned by the system keys both the database record and the poller.
        long taskid = downloadManager.enqueue(request);

        // The record is stored as STATUS_RUNNING. The poller later reads this stored status, so
        // pausing or deleting the download must update or remove the record for polling to stop.
        Download down = new Download();
        down.setTaskId(taskid);
        down.setFilename(filename);
        down.setUrl(url);
        down.setWork(work);
        down.setLocalDir(local_dir);
        down.setPath(path);
        down.setStatus(DownloadManager.STATUS_RUNNING);
        down.setRelateUrl(StorageManager.getRelativeUrl(url));
        DownloadDao.saveOrUpdate(down,context);

        //通知所有相关界面显示下载界面
        final ProgressRunnable progressRunnable = new ProgressRunnable();
        this.taskId = taskid;
        // The first poll runs at once, then one poll every 2 seconds at a fixed rate.
        progressFuture = scheduler.scheduleAtFixedRate(progressRunnable, 0, 2, TimeUnit.SECONDS);

        // The dialog gets the id in the same string form that the poller puts in the taskId extra.
        ProgressDownloadDialogActivity.show(String.valueOf(taskid),context);
        return taskid;
    }

    /**
     * Query download progress
     */
    public int[] queryProgress(long downloadId) {

        // Layout: [0] bytes so far, [1] total size, [2] status. An id the manager no longer has
        // keeps the defaults -1, -1, 0, and 0 matches none of DownloadManager's status constants,
        // so the poller takes its not-running branch.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        Cursor cur = null;
        try {
            cur = downloadManager.query(query);
            if (cur != null && cur.moveToFirst()) {
                bytesAndStatus[0] = cur.getInt(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = cur.getInt(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // Runs in finally, so the cursor is closed even when a column lookup throws.
            if (cur != null) {
                cur.close();
            }
        }
        return bytesAndStatus;
    }


    /**
     * 周期性查询下载状态
     */
    private class ProgressRunnable implements Runnable {

        /**
         * Created once per poller and reused on every poll.
         */
        private SpeedMeter speedCalculator;

        private int pollCount = 0;

        public ProgressRunnable() {
            speedCalculator = new SpeedMeter();
        }

        @Override
        public void run() {
            Logger.logDebug("--ProgressRunnable--");
            int[] bytesAndStatus = queryProgress(taskId);
            Logger.logDebug("bytesAndStatus[0]:"+bytesAndStatus[0]);
            Logger.logDebug("bytesAndStatus[1]:"+bytesAndStatus[1]);
            Logger.logDebug("bytesAndStatus[2]:"+bytesAndStatus[2]);
            // Only a running download is reported. Pending, paused, successful, failed or unknown
            // downloads go to the branch below.
            if (bytesAndStatus[2] == DownloadManager.STATUS_RUNNING) {

                // Total size goes first and bytes so far second.
                int progress = speedCalculator.getProgressPercent(bytesAndStatus[1], bytesAndStatus[0]);
                String speed = speedCalculator.formatCurrentSpeed(bytesAndStatus[0]);

                Intent intent = new Intent(AppConstants.downloadRunningAction);
                Logger.logDebug("Constants.ACTION_DOWNLOAD_RUNNING:"+AppConstants.downloadRunningAction);
                // The id is sent as a string, while sizes and percent are int extras.
                intent.putExtra("taskId",String.valueOf(taskId));
                intent.putExtra("all", bytesAndStatus[1]);
                intent.putExtra("transfered", bytesAndStatus[0]);
                intent.putExtra("percent", progress);
                intent.putExtra("speed", speed);
                context.sendBroadcast(intent);
            }else{ //暂停下载或者删除下载
                 //状态改为暂停或者删除
                Download down = DownloadDao.findByTaskId(taskId,context);
                // The record was deleted, so polling ends for good.
                if(down == null) {//下载删除的时候关闭线程
                    // The first run starts at delay 0 and can begin before startDownload has
                    // stored the future, so the handle may still be null here.
                    if(progressFuture != null){
                        progressFuture.cancel(true);
                    }

                } else if(down.getStatus() != DownloadManager.STATUS_RUNNING){ //下载暂停的时候
                    if(progressFuture != null){
                         progressFuture.cancel(true);
                    }
                }

            }
        }

    }

}
