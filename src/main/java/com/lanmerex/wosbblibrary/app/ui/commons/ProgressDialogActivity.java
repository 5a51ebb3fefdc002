/*
 * Shows a single progress dialog for one upload task and updates it from upload broadcasts. show()
 * records the task id and an isShowing flag in static fields and starts the activity, and the
 * static instance reference lets dismiss() close it from outside. While the dialog is open, an
 * inner receiver registered in onCreate takes progress, failure, success and completion
 * broadcasts. It drops any whose taskId differs from the stored one and turns the rest into a
 * percent, a message with file counts and a speed text. onDestroy unregisters the receiver and
 * stops the animation.
 */
package com.lanmerex.wosbblibrary.app.ui.commons;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.beans.Upload;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.upload.FtpUploader;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.ScreenUtils;

public class ProgressDialogActivity extends Activity
{

    private ImageView progressImage;

    private TextView percentView, messageView, speedView;

    /**
     * Id of the task the open dialog follows, compared with every broadcast's taskId. clearTaskId
     * sets it to "" rather than null, and broadcasts with an empty taskId are rejected anyway, so
     * a cleared dialog matches nothing.
     */
    private static String taskId;
    /**
     * True from show() until dismiss() or the tracked instance's onDestroy. While it is true,
     * further show() calls do nothing, even with a different task id, so the dialog keeps
     * following the first task's id.
     */
    private static boolean isShowing = false;
    private static ProgressDialogActivity instance;

    private static void setTaskId(String taskId)
    {
        ProgressDialogActivity.taskId = taskId;
    }

    private static void clearTaskId()
    {
        ProgressDialogActivity.taskId = "";
    }

    /**
     * The flag is set when the start is requested, not when the activity appears, so two show()
     * calls in a row start only one dialog. startActivity is asynchronous, so instance stays null
     * until onCreate runs.
     */
    public static void show(String taskId, Context context)
    {
        if (!isShowing)
        {
            Intent intent = new Intent(context, ProgressDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isShowing = true;
            setTaskId(taskId);
        }
    }

    /**
     * If called before the started activity's onCreate, instance is still null and only the id and
     * flag are reset. The activity then closes as it opens.
     */
    public static void dismiss()
    {
        clearTaskId();
        if (instance != null)
        {
            instance.finish();
            instance = null;
        }
        isShowing = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_percent_progress);
        // Kept for dismiss(). onDestroy sets it back to null. A dismiss() that came before this
        // onCreate leaves nothing to show.
        if (isShowing) ProgressDialogActivity.instance = this;
        else finish();
        // These views are looked up even when onCreate has just called finish(), because onDestroy
        // calls stopAnimation, which reads progressImage.
        progressImage = (ImageView) findViewById(R.id.iv_progress);
        percentView = (TextView) findViewById(R.id.tv_percent);
        messageView = (TextView) findViewById(R.id.tv_message);
        speedView = (TextView) findViewById(R.id.tv_speed);

        // Registered here and unregistered in onDestroy, so broadcasts reach the dialog only while
        // this activity exists; any sent before onCreate are not seen.
        initReceiver();

        startAnimation();
    }

    @Override
    protected void onDestroy()
    {
        stopAnimation();
        if (receiver != null)
        {
            unregisterReceiver(receiver);// 注销广播时要用到的
        }
        // Reset here as well as in dismiss(), so a dialog closed by any route lets show() open a
        // new one; a dialog already dismissed leaves the state of the one shown after it.
        if (instance == this) {
            isShowing = false;
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * The layout must give iv_progress an AnimationDrawable background, because the cast fails
     * with any other drawable. stopAnimation relies on the same cast.
     */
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

    /**
     * The percent is shown as the number followed by "%", so 42 gives "42%". The message and speed
     * replace whatever the views showed before.
     */
    public void updateProgress(int percent, String speed, String message)
    {
        ScreenUtils.setText(percentView, percent + "%");
        ScreenUtils.setText(messageView, message);
        ScreenUtils.setText(speedView, speed);
    }

    private UploadProgressReceiver receiver;

    private void initReceiver()
    {
        receiver = new UploadProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.uploadProgressAction);
        filter.addAction(AppConstants.uploadFailedAction);
        filter.addAction(AppConstants.uploadSuccessAction);
        filter.addAction(AppConstants.uploadCompleteAction);
        registerReceiver(receiver, filter);// 注册接受广播时要用到的
    }

    private class UploadProgressReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            String taskId = intent.getStringExtra("taskId");
            Logger.logInfo("ProgressDialogActivity UI");
            Logger.logInfo("action:" + action);
            Logger.logInfo("taskId:" + taskId);

            Logger.logInfo("lock taskId:" + ProgressDialogActivity.taskId);

            // Both checks are needed: a broadcast without a taskId, or for another task, leaves
            // the dialog unchanged, and the empty id left by clearTaskId is rejected by the
            // isEmpty check.
            if (!TextUtils.isEmpty(taskId) && taskId.equals(ProgressDialogActivity.taskId))
            {
                if (action.equals(AppConstants.uploadProgressAction))
                {

                    // Missing extras read as 0. The message is a label chosen by status plus
                    // "(index/all)". With a status other than start or progress the label stays
                    // empty, so index 2 of 5 gives just "(2/5)".
                    int status = intent.getIntExtra("status", 0);
                    int work = intent.getIntExtra("work", 0);
                    int percent = intent.getIntExtra("percent", 0);
                    int index = intent.getIntExtra("index", 0);
                    int all = intent.getIntExtra("all", 0);

                    String speed = intent.getStringExtra("speed");
                    String value = "";
                    StringBuffer buffer = new StringBuffer();
                    if (status == FtpUploader.STATUS_START)
                    {
                        Logger.logVerbose("连接成功");
                        value = context.getString(R.string.connect_suc);
                    } else if (status == FtpUploader.STATUS_PROGRESS)
                    {
                        Logger.logVerbose("上传中");
                        value = context.getString(R.string.uploading);
                    }
                    // The progress and failure messages show index as received, while the success
                    // message adds one. A success broadcast with index 0 and all 3 reads "(1/3)".
                    buffer.append(value).append("(").append(index).append("/").append(all).append(")");
                    Logger.logVerbose("任务id:" + taskId);
                    Logger.logVerbose("上传百分比:" + percent + "%");
                    Logger.logVerbose("上传速度:" + speed);
                    Logger.logVerbose("当前文件索引:" + index);
                    Logger.logVerbose("文件总数:" + all);
                    Logger.logVerbose("work:" + work);

                    updateProgress(percent, speed, buffer.toString());
                } else if (action.equals(AppConstants.uploadFailedAction))
                {
                    int index = intent.getIntExtra("index", 0);
                    int all = intent.getIntExtra("all", 0);

                    Logger.logWarn("任务id:" + intent.getStringExtra("taskId"));
                    Logger.logWarn("本地文件路径:" + intent.getStringExtra("localPath"));
                    Logger.logWarn("当前文件索引:" + index);
                    Logger.logWarn("文件总数:" + all);

                    StringBuffer buffer = new StringBuffer();
                    buffer.append(getString(R.string.upload_faild)).append("(").append(index).append("/").append(all)
                            .append(")");
                    // A failure resets the percent to 0 and clears the speed text.
                    updateProgress(0, "", buffer.toString());
                } else if (action.equals(AppConstants.uploadSuccessAction))
                {

                    int index = intent.getIntExtra("index", 0);
                    int all = intent.getIntExtra("all", 0);

                    StringBuffer buffer = new StringBuffer();
                    buffer.append(getString(R.string.upload_suc)).append("(").append(index + 1).append("/").append(all)
                            .append(")");
                    updateProgress(100, "", buffer.toString());

                } else if (action.equals(AppConstants.uploadCompleteAction))
                {
                    Logger.logDebug("Constants.ACTION_UPLOAD_COMPLETE");
                    // The Upload arrives serialized, keyed by its simple class name. Its status
                    // picks the display: 4 shows succeeded/total at 100%, 2 shows the same counts
                    // with the real ratio, 3 shows zero succeeded at 0%, and any other status only
                    // logs.
                    Upload upload = (Upload) intent.getSerializableExtra(Upload.class.getSimpleName());
                    if (upload != null)
                    {
                        if (upload.getStatus() == 4)
                        {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(getString(R.string.upload_completed)).append("(")
                                    .append(upload.getSucDatas().size()).append("/").append(upload.getDatas().size())
                                    .append(")");
                            updateProgress(100, "", buffer.toString());
                        } else if (upload.getStatus() == 2)
                        {
                            StringBuffer buffer = new StringBuffer();

                            buffer.append(getString(R.string.upload_completed)).append("(")
                                    .append(upload.getSucDatas().size()).append("/").append(upload.getDatas().size())
                                    .append(")");
                            // Integer percent of succeeded files, rounded down: 3 of 4 gives 300 /
                            // 4 = 75, and 1 of 3 gives 100 / 3 = 33.
                            int percent = upload.getSucDatas().size() * 100 / upload.getDatas().size();
                            updateProgress(percent, "", buffer.toString());
                        } else if (upload.getStatus() == 3)
                        {
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(getString(R.string.upload_completed)).append("(").append(0).append("/")
                                    .append(upload.getDatas().size()).append(")");
                            updateProgress(0, "", buffer.toString());
                        } else
                        {
                            Logger.logDebug("Constants.ACTION_UPLOAD_COMPLETE status error");
                        }
                    } else
                    {
                        Logger.logDebug("Constants.ACTION_UPLOAD_COMPLETE upload== null");
                    }
                }

            }

        }

    }

}
