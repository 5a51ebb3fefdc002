/*
 * Shows a progress dialog for one download task, fed by download broadcasts, and acts on the
 * finished file. show() stores the task id and a showing flag in static fields and starts the
 * activity. An inner receiver registered in onCreate updates the percent and speed for broadcasts
 * matching that id. On success it looks up the stored download record and, depending on its work
 * value, either makes the file known to the media scanner and opens it in the video player, or
 * asks the app's own receiver to install it. Success and failure both clear the id and close the
 * dialog.
 */
package com.lanmerex.wosbblibrary.app.ui.commons;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.beans.Download;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.DownloadDao;
import com.lanmerex.wosbblibrary.app.ui.media.VideoPlayerActivity;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;
import com.lanmerex.wosbblibrary.utils.ToastUtils;

import java.io.File;

public class ProgressDownloadDialogActivity extends Activity
{

    private ImageView progressImage;

    private TextView percentView, messageView, speedView;

    /**
     * Id of the download being followed. After clearTaskId it is "", which matches no broadcast
     * because empty ids are rejected.
     */
    private static String taskId;
    private static boolean isShowing = false;

    private static ProgressDownloadDialogActivity instance;

    private static void setTaskId(String taskId)
    {
        ProgressDownloadDialogActivity.taskId = taskId;
    }

    private static void clearTaskId()
    {
        ProgressDownloadDialogActivity.taskId = "";
    }

    /**
     * While a dialog is showing, further calls do nothing, so a second task's id is not stored.
     * The flag is set when the start is requested, before the activity exists.
     */
    public static void show(String taskId, Context context)
    {
        if (!isShowing)
        {
            Intent intent = new Intent(context, ProgressDownloadDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isShowing = true;
            setTaskId(taskId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The receiver is registered here, before the layout is set, and unregistered in
        // onDestroy.
        initReceiver();
        setContentView(R.layout.dialog_percent_progress);
        ProgressDownloadDialogActivity.instance = this;
        progressImage = (ImageView) findViewById(R.id.iv_progress);
        percentView = (TextView) findViewById(R.id.tv_percent);
        messageView = (TextView) findViewById(R.id.tv_message);
        speedView = (TextView) findViewById(R.id.tv_speed);

        startAnimation();
    }

    @Override
    protected void onDestroy()
    {
        stopAnimation();
        if (receiver != null)
        {
            Logger.logDebug("unregisterReceiver");
            unregisterReceiver(receiver);// 注销广播时要用到的
        }
        // Cleared on every destroy, so once the dialog closes, by any route, the next show() can
        // open a new one.
        isShowing = false;
        instance = null;
        super.onDestroy();
    }

    public void startAnimation()
    {
        AnimationDrawable drawable = (AnimationDrawable) progressImage.getBackground();
        drawable.start();
    }

    public void stopAnimation()
    {
        AnimationDrawable drawable = (AnimationDrawable) progressImage.getBackground();
        drawable.stop();
    }

    public void updateProgress(int percent, String speed, String message)
    {
        ScreenUtils.setText(percentView, percent + "%");
        ScreenUtils.setText(messageView, message);
        ScreenUtils.setText(speedView, speed);
    }

    private DownloadProgressReceiver receiver;

    private void initReceiver()
    {
        receiver = new DownloadProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.downloadRunningAction);
        filter.addAction(AppConstants.downloadFailedAction);
        filter.addAction(AppConstants.downloadSuccessAction);
        registerReceiver(receiver, filter);// 注册接受广播时要用到的
        Logger.logDebug("registerReceiver");
    }

    private class DownloadProgressReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            String taskId = intent.getStringExtra("taskId");
            Logger.logInfo("ProgressDownloadDialogActivity UI");
            Logger.logInfo("action:" + action);
            Logger.logInfo("taskId:" + taskId);

            Logger.logInfo("lock taskId:" + ProgressDownloadDialogActivity.taskId);

            if (!TextUtils.isEmpty(taskId) && taskId.equals(ProgressDownloadDialogActivity.taskId))
            {
                if (action.equals(AppConstants.downloadRunningAction))
                {
                    // Missing extras read as 0 and null, and the message is a fixed "downloading"
                    // text.
                    int percent = intent.getIntExtra("percent", 0);
                    String speed = intent.getStringExtra("speed");
                    updateProgress(percent, speed, "下载中");

                } else if (action.equals(AppConstants.downloadSuccessAction))
                {
                    updateProgress(100, "", "下载成功");
                    // The taskId string is parsed as a long to look up the record, so download
                    // task ids must be decimal numbers. When no record is found the follow-up
                    // actions are skipped, but the dialog still closes.
                    Download download = DownloadDao.findByTaskId(Long.valueOf(taskId), context);
                    if (download != null)
                    {
                        if (download.getWork() == 105)
                        {
                            try
                            {
                                // A failure in the scan broadcast or the toast is caught and
                                // printed, so the video player below still opens.
                                Uri uri = Uri.fromFile(new File(download.getPath()));
                                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                                ToastUtils.showLongToast(instance,
                                        "已保存视频 " + download.getPath());
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            startActivity(new Intent(ProgressDownloadDialogActivity.this, VideoPlayerActivity.class).putExtra(
                                    "path", download.getPath()));
                        } else if (download.getWork() == 106)
                        {
                            // setPackage keeps the install broadcast inside this app, and the
                            // receiver gets the file path under "path".
                            Intent installIntent = new Intent(AppConstants.installApkAction);
                            installIntent.setPackage(getPackageName());
                            installIntent.putExtra("path", download.getPath());
                            sendBroadcast(installIntent);
                        }
                    }
                    // The id is cleared before finish(), so broadcasts that arrive while the
                    // activity closes no longer match.
                    clearTaskId();
                    finish();
                } else if (action.equals(AppConstants.downloadFailedAction))
                {
                    updateProgress(0, "", "下载失败");
                    clearTaskId();
                    finish();
                }
            }

        }

    }

}
