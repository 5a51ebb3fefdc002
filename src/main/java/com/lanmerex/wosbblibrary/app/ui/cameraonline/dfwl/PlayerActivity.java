/*
 * Plays a camera's live video through the NetSdkPlayer wrapper around PEMSDK and can cap how long
 * a student-type user watches. refreshView reads the User, Camera and optional Student and
 * interval extras, builds the player and wires its listeners. Playback starts only when the
 * activity is resumed and the drawing surface exists, whichever happens last. The first size
 * callback dismisses the loading dialog and starts a polling thread that reports network speed.
 * The first frame is saved as a camera thumbnail. Results and errors from SDK callbacks and worker
 * threads reach the UI as messages through eventHandler.
 */
package com.lanmerex.wosbblibrary.app.ui.cameraonline.dfwl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.videogo.util.SDCardUtil;
import com.videogo.util.Utils;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.api.ApiClient;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.Camera;
import com.lanmerex.wosbblibrary.app.beans.ResponseMsg;
import com.lanmerex.wosbblibrary.app.beans.Student;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.RoleTheme;
import com.lanmerex.wosbblibrary.app.db.StudentDao;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.sdk.ErrorMessages;
import com.lanmerex.wosbblibrary.app.sdk.HttpClientFetcher;
import com.lanmerex.wosbblibrary.app.sdk.NetSdkPlayer;
import com.lanmerex.wosbblibrary.app.sdk.SdkPlayerBase;
import com.lanmerex.wosbblibrary.app.sdk.SdkTask;
import com.lanmerex.wosbblibrary.app.role.RequestParams;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.utils.CameraInfoSaver;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.StorageManager;
import com.lanmerex.wosbblibrary.utils.ToastUtils;
import com.lanmerex.wosbblibrary.wedigets.CountdownDialog;
import com.lanmerex.wosbblibrary.wedigets.PEMSurfaceLayout;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;

import dorvaza.pem.sdk.PEMSDK;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 视频播放Activity
 */
public class PlayerActivity extends BaseActivity {

    private static final int MESSAGE_PLAY = SdkTask.OP_START;
    /**
     * Custom message codes for eventHandler, sharing its switch with SdkTask's start code and the
     * literal 1012 used for the watch-time prompt.
     */
    private static final int MESSAGE_DISMISS_DIALOG = -1001;
    private static final int MESSAGE_NET_SPEED = -1002;
    private static final int MESSAGE_CONNECT_SERVER_FAILED = -1003;
    private static final int MESSAGE_SHOW_NET_SPEED = -1005;

    /**
     * Milliseconds the continue-watching prompt counts down before it closes itself, so 10
     * seconds.
     */
    private final long DIALOG_TIMEOUT = 10000;
    protected boolean netSpeedEnabled;
    private PlayerActivity.NetSpeedTask netSpeedTask;
    /**
     * Set by startPlayback and the size callback and cleared on stop or a failed start. The
     * speed-polling thread loops only while this is true, and frames are drawn only while it is
     * true.
     */
    protected boolean isPlaying = false;
    /**
     * Tracks the SurfaceHolder lifecycle so startPlayback never runs before there is a surface to
     * draw on.
     */
    private boolean surfaceReady = false;
    DecimalFormat speedFormat = new DecimalFormat("0.0");
    private SdkPlayerBase player;
    private PEMSurfaceLayout surfaceLayout;
    private RelativeLayout playbackLayout;
    private ImageView playbackButton;
    private TextView netSpeedText;
    private TextView showNetSpeedText;
    private TextView titleText;
    private RelativeLayout topTitleLayout;
    private String cameraId;
    private User user;
    private Student student;
    private String mobileMsg;
    private RequestParams mobileMsgBuilder;
    private String videoUrl = null;
    /**
     * Filled by the size callback and read by decodeFrame to size the thumbnail bitmap, so they
     * stay 0 until the SDK reports a size.
     */
    private int videoWidth, videoHeight;
    private Bitmap frameBitmap;
    /**
     * Reset in refreshView and set on the first frame, so a thumbnail is saved at most once per
     * refreshView.
     */
    private boolean frameSaved;
    /**
     * Watch interval in milliseconds. After each confirmed "continue" the same value is reused to
     * re-arm the prompt.
     */
    private long countdownMillis;

    /**
     * Extras are keyed by each class's simple name, which refreshView reads back. The interval is
     * in minutes, and only this overload supplies it, so only it can enable the watch-time prompt.
     */
    public static void launch(Context context, User user, Camera camera, Student student, int vedioInterval) {
        Intent i = new Intent(context, PlayerActivity.class);
        i.putExtra(User.class.getSimpleName(), user);
        i.putExtra(Camera.class.getSimpleName(), camera);
        i.putExtra(Student.class.getSimpleName(), student);
        i.putExtra("vedioInterval", vedioInterval);
        context.startActivity(i);
    }

    /**
     * Starts the player without a student or interval, so refreshView reads an interval of 0 and
     * no countdown is scheduled.
     */
    public static void launch(Context context, User user, Camera camera) {
        Intent i = new Intent(context, PlayerActivity.class);
        i.putExtra(User.class.getSimpleName(), user);
        i.putExtra(Camera.class.getSimpleName(), camera);
        context.startActivity(i);
    }


    @Override
    protected void onResume() {
        // The call is ignored until the surface exists. surfaceCreated makes the same call, so
        // playback starts on whichever of the two comes second.
        startPlayback();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Resets the player and shows the progress dialog, which the next size callback after a
        // restart dismisses.
        stopPlayback();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // refreshView builds no player when no User extra was supplied.
        if (player != null) player.release();
        // A prompt still scheduled would otherwise keep coming back for the closed screen.
        eventHandler.removeMessages(1012);

        super.onDestroy();
    }

    @Override
    public View createView(Bundle savedInstanceState) {
        View content = LayoutInflater.from(this).inflate(
                R.layout.activity_player, null);
        setContentView(content);
        return content;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        // Keeps the display awake while video is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playbackLayout = (RelativeLayout) findViewById(R.id.playbacklay);
        playbackButton = (ImageView) findViewById(R.id.playback);
        netSpeedText = (TextView) findViewById(R.id.tv_netspeed);
        showNetSpeedText = (TextView) findViewById(R.id.shownetspeed);
        titleText = (TextView) findViewById(R.id.playtitle);
        topTitleLayout = (RelativeLayout) findViewById(R.id.playtoptitle);
        surfaceLayout = (PEMSurfaceLayout) findViewById(R.id.lay_pemsurface);

        // Builds the JSON parameters sent with watch records. It is created here so
        // submitWatchRecord can build them lazily.
        mobileMsgBuilder = new RequestParams(activity);
    }

    @Override
    public void initState(Bundle savedInstanceState) {

    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {

    }

    @Override
    public void onRestore(Bundle savedInstanceState) {

    }

    @Override
    public void onSave(Bundle outState) {

    }

    @Override
    public void onInit(Bundle savedInstanceState) {

    }

    @Override
    protected void refreshView() {
        // Lets the first frame after each refresh be saved again as the thumbnail.
        frameSaved = false;
        Intent intent = getIntent();
        Camera camera = (Camera) intent.getSerializableExtra(Camera.class
                .getSimpleName());
        user = (User) intent.getSerializableExtra(User.class.getSimpleName());

        // Without a user there is no player. stopPlayback and onDestroy check for a null player,
        // but startPlayback does not.
        if (user == null) {
            unregisterActivity();
        } else {
            // Only user type 3 gets a student and the watch-time countdown. completionListener
            // also closes the screen on stream end only for this type.
            if (user.getUserType() == 3) {
                student = StudentDao.getCurrentStudent(activity, user);
                setCountdownMinutes(intent.getIntExtra("vedioInterval", 0));
            }

            cameraId = camera.getCameraId();
            String channel = camera.getChannel();
            String ip = camera.getMediaServerIp();
            // This local String shadows the User field for the rest of the block, so the field
            // itself is untouched here.
            String user = camera.getUserName();
            String pwd = camera.getPassword();
            player = new NetSdkPlayer(); // PEMSDK的封装层,将PEMSDK的一些操作抽离出来

            // The camera's channel is used as both channel and device id.
            player.channelId = channel;
            player.deviceId = channel;
            player.user = user;
            player.password = pwd;
            HttpClientFetcher.getInstance(ip);
            // surfaceCreated will call startPlayback, so the player and its listeners must be
            // assigned before the surface can appear.
            surfaceLayout.setCallback(surfaceCallback);
            surfaceLayout.setOnClick(clickListener);

            player.setErrorListener(errorListener);
            player.setFrameListener(frameListener);
            player.setSizeChangedListener(sizeListener);
            player.setCompletionListener(completionListener);
            player.setPreparedListener(preparedListener);

        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void showData() {
    }

    public void stopPlayback() {
        if (player == null) return;
        // Detaching the size listener stops a late size callback from setting isPlaying back to
        // true or restarting speed polling after a stop.
        player.setSizeChangedListener(null);
        if (isPlaying) {
            Log.d("debug", "stop");
            isPlaying = false;
            // Only a session that is playing is reset. The progress dialog then stays up until the
            // size callback after the next start dismisses it.
            player.reset();
            showProgressDialog("", "");
        }

    }

    private void startNetSpeedTask() {
        // One task instance is reused. Its running flag keeps a second polling thread from
        // starting while the first still loops.
        if (netSpeedTask == null) {
            netSpeedTask = new PlayerActivity.NetSpeedTask();
        }
        if (!netSpeedTask.running) {
            new Thread(netSpeedTask).start();
        }
    }

    private void startPlayback() {
        // Guards both double starts and a start before the surface exists. isPlaying is set before
        // the asynchronous start, and a failed start clears it in the MESSAGE_PLAY handler.
        if (isPlaying || !surfaceReady) {
            return;
        }
        isPlaying = true;
        Log.d("debug", "start");
        // Puts back the listener that stopPlayback removed. Without it, the first frame size after a
        // restart would never dismiss the dialog or start the speed polling.
        if (player.getSizeChangedListener() == null) {
            player.setSizeChangedListener(sizeListener);
        }
        // The start runs through SdkTask. eventHandler's MESSAGE_PLAY case treats a nonzero arg1
        // in its reply as a failure.
        new SdkTask(eventHandler, player, 0).execute(MESSAGE_PLAY);

        // After 2 seconds the speed readout is shown and the top title bar is hidden.
        eventHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_NET_SPEED, 2000);
    }

    public void stopAndClose() {
        stopPlayback();
        // Result code 1 is set before the activity leaves through BaseActivity's
        // unregisterActivity.
        setResult(1);
        unregisterActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The event is still passed to super afterwards, so the default back handling also
            // runs.
            stopAndClose();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void decodeFrame(byte[] frameData) {
        // RGB_565 uses 2 bytes per pixel, and copyPixelsFromBuffer throws if the buffer holds
        // fewer bytes than the bitmap. For example, 640×480 needs 614,400 bytes. This runs on
        // FrameSaveThread, not the UI thread.
        frameBitmap = Bitmap.createBitmap(videoWidth, videoHeight,
                Bitmap.Config.RGB_565);

        frameBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frameData, 0,
                frameData.length));
        saveThumbnail(frameBitmap);
    }

    private void saveThumbnail(final Bitmap thumb) {
        if (!SDCardUtil.isSDCardUseable()) {
            Utils.showToast(this, R.string.remoteplayback_SDCard_disable_use);
            return;
        }
        // 10485760 bytes is 10 × 1024 × 1024, so at least 10 MiB must be free before a capture is
        // attempted.
        if (SDCardUtil.getSDCardRemainSize() < 10485760L) {
            Utils.showToast(this,
                    R.string.remoteplayback_capture_fail_for_memory);
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (thumb != null) {
                        try {
                            // The file name is made unique by the current time in milliseconds,
                            // for example THUMB_<millis>.jpg under the role's camera thumbnail
                            // directory.
                            String cameraThumbPath = StorageManager.getInstance(activity).getCameraThumbPath
                                    (RoleTheme.getInstance().getRole()) + "THUMB_" + System.currentTimeMillis() + ".jpg";
                            if (!TextUtils.isEmpty(cameraThumbPath))
                                CameraInfoSaver.saveCameraThumb(PlayerActivity.this,
                                        cameraId, cameraThumbPath, 1, thumb);
                        } catch (Exception e) {
                            // A failed save is only logged, and playback goes on without a
                            // thumbnail.
                            e.printStackTrace();
                        }
                    }
                } finally {
                }
            }
        }).start();
    }


    public void startCountdown(long countdownMillis) {
        this.countdownMillis = countdownMillis;
        Logger.logError("startOneCountTime:" + countdownMillis);
        // Intervals under one second schedule nothing, so no prompt appears at all.
        if (this.countdownMillis >= 1000) {
            eventHandler.sendEmptyMessageDelayed(1012, countdownMillis);
        }
    }

    private boolean dialogShowing = false;

    private void showWatchedDialog(String text) {
        // While this is true, reaching the end of the stream does not close the screen, so the
        // user can still answer the prompt.
        dialogShowing = true;
        CountdownDialog countdownDialog = new CountdownDialog(this);
        countdownDialog.setMessage("你已观看" + text + ",是否继续观看?");
        countdownDialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogShowing = false;
                // The next countdown is not armed here. submitWatchRecord re-arms it only after
                // the server accepts the record.
                submitWatchRecord();
            }
        });
        countdownDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogShowing = false;
                finish();
            }
        });
        // The dialog closes itself after DIALOG_TIMEOUT with this suffix text. The suffix is shown
        // with the remaining seconds.
        countdownDialog.setCountdown(DIALOG_TIMEOUT);
        countdownDialog.setCountdownSuffix("秒后奖关闭视频");
        // When the activity is already finishing, no dialog is shown. Any pending prompt is
        // dropped and a fresh full interval is scheduled instead.
        if (isFinishing())
        {
            eventHandler.removeMessages(1012);
            startCountdown(countdownMillis);
        } else {
            countdownDialog.show();
        }
    }

    private String countdownText = "";

    /**
     * Converts minutes to milliseconds and builds the text shown in the prompt. For example, 30
     * gives 30 × 60 × 1000 = 1,800,000 ms and "30分钟". A value of zero or less leaves the countdown
     * off.
     */
    private void setCountdownMinutes(int vedioInterval) {
        if (vedioInterval > 0) {
            this.countdownMillis = vedioInterval * 60 * 1000;
            this.countdownText = vedioInterval + "分钟";
            startCountdown(countdownMillis);
        }
    }

    /**
     * Choosing to continue watching is recorded on the server. The next countdown starts only
     * after the server confirms it. User, student and mobileMsg are loaded lazily, and the screen
     * closes if any of them cannot be resolved.
     */
    private void submitWatchRecord() {
        if (user == null) {
            user = UserDao.getCurrentUser(this);
            if (user == null) {
                // 数据丢失关闭界面
                ToastUtils.showToast(this, "访问失败,请联系管理员！");
                finish();
                return;
            }
        }
        if (student == null) {
            student = StudentDao.getCurrentStudent(this, user);
            if (student == null) {
                // 数据丢失关闭界面
                ToastUtils.showToast(this, "访问失败,请联系管理员！");
                finish();
                return;
            }
        }
        if (TextUtils.isEmpty(mobileMsg)) {
            mobileMsg = mobileMsgBuilder.buildParamsJson(user.getUserType());
            if (TextUtils.isEmpty(mobileMsg)) {
                // 数据丢失关闭界面
                ToastUtils.showToast(this, "访问失败,请联系管理员！");
                finish();
                return;
            }
        }

        // Records the continued viewing for this student and user. The result is delivered
        // asynchronously through Retrofit's callback.
        Call<ResponseMsg> call = ApiClient.getApi(activity).updateVideoUserTime(student.getStudentId(),
                user.getUserId(), mobileMsg);
        call.enqueue(new Callback<ResponseMsg>() {
            @Override
            public void onResponse(Response<ResponseMsg> response) {
                ResponseParser<String> parser = new ResponseParser<>();
                parser.parseBaseResponse(response, activity, String.class,
                        new ResponseParser.ResultCallback<String>() {

                            @Override
                            public void onSuccess(String result) {
                                // Re-arms the prompt for another full interval of the same length.
                                startCountdown(countdownMillis);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                ToastUtils.showToast(activity, "请求失败,请联系管理员！");
                                // A rejected record stops playback and leaves the screen rather
                                // than letting viewing go on unrecorded.
                                stopAndClose();
                            }
                        });
            }

            @Override
            public void onFailure(Throwable t) {
                ToastUtils.showToast(activity, "请求失败,请联系管理员！");
                stopAndClose();
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Worker threads and SDK callbacks post here so that view changes happen on
     * that thread.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1012:// 完成观看时间,提示继续观看信息

                    // countdownText was fixed by setCountdownMinutes, so it stays empty if no
                    // interval was given.
                    showWatchedDialog(countdownText);
                    break;
                case MESSAGE_SHOW_NET_SPEED: {
                    showNetSpeedText.setVisibility(View.VISIBLE);
                    topTitleLayout.setVisibility(View.GONE);
                }
                break;
                case MESSAGE_PLAY: {
                    // A nonzero arg1 carries the start error code. Codes -601 and -202 close the
                    // screen without a toast, and any other code shows its ErrorMessages text
                    // first.
                    if (msg.arg1 != 0) {
                        Log.d("shanezhai", "play ret=" + msg.arg1);
                        isPlaying = false;
                        if (msg.arg1 != -601 && msg.arg1 != -202) {
                            String error = ErrorMessages
                                    .getErrorMessage(msg.arg1);
                            Toast.makeText(PlayerActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                        finish();

                    }
                }
                break;
                case MESSAGE_NET_SPEED: {
                    // arg1 holds bytes per second. For example, 51200 / 1024 = 50.0 is shown as
                    // "50.0 KB/s", with one decimal from speedFormat.
                    netSpeedText.setText(speedFormat.format(msg.arg1 / 1024f)
                            + " KB/s");

                    showNetSpeedText.setText(speedFormat.format(msg.arg1 / 1024f)
                            + " KB/s");
                    if (netSpeedEnabled) {
                    }
                }
                break;
                case MESSAGE_DISMISS_DIALOG: {
                    dismissProgressDialog();
                    break;
                }
                case MESSAGE_CONNECT_SERVER_FAILED: {
                    // arg1 is the SDK error code from errorListener. If ErrorMessages has no text
                    // for it, the generic play error string is used. The text goes into the
                    // loading dialog if one is visible, otherwise into a toast.
                    if (msg.arg1 != 0) {
                        String error = ErrorMessages.getErrorMessage(msg.arg1);
                        if (TextUtils.isEmpty(error)) {
                            error = activity
                                    .getString(R.string.play_video_error);
                        }

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setMessage(error);
                        } else {
                            Toast.makeText(PlayerActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 手机没有联网
                        dismissProgressDialog();
                        Toast.makeText(PlayerActivity.this, getResources().getString(R.string.tcsp_down), Toast.LENGTH_LONG).show();
                    }

                    // Shows 0.0 KB/s so a stale speed does not remain on screen after a connection
                    // error.
                    eventHandler.obtainMessage(MESSAGE_NET_SPEED, 0, 0)
                            .sendToTarget();
                }
                break;
                default:
                    break;
            }
        }
    };

    private class NetSpeedTask implements Runnable {
        public boolean running = false;
        private int speed = 0;
        private int totalBytes = 0;

        public NetSpeedTask() {
        }

        public void run() {
            // running is set before the loop and cleared when it ends, either after isPlaying
            // turns false or when the thread is interrupted. A later startNetSpeedTask can then
            // launch a new thread.
            this.running = true;

            try {
                while (isPlaying) {
                    speed = player.getNetSpeed();
                    if (netSpeedEnabled) {
                        // totalBytes is only refreshed when netSpeedEnabled is set, so otherwise
                        // it keeps its last value. It goes out as arg2, which the handler does not
                        // read.
                        totalBytes = player.getTotalBytes();
                    }
                    eventHandler.obtainMessage(MESSAGE_NET_SPEED, speed,
                            totalBytes).sendToTarget();
                    // Polls once per second, so the speed readout updates at that rate.
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.running = false;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // No view id is handled yet, so every click falls through to the default case.
            switch (v.getId()) {

                default:
                    break;

            }
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Only the flag is cleared here. The player is reset by onPause through stopPlayback.
            surfaceReady = false;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            startPlayback();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }
    };

    private PEMSDK.OnErrorListener errorListener = new PEMSDK.OnErrorListener() {
        public void onError(PEMSDK sdk, int error, Exception ex) {
            // Wrong-parameter and wrong-state errors are ignored. Every other error code goes to
            // the UI as a connect-failure message with the code in arg1.
            switch (error) {
                case PEMSDK.ERROR_WRONG_PARAMETER:
                case PEMSDK.ERROR_WRONG_STATE:
                    break;
                default:
                    eventHandler.obtainMessage(MESSAGE_CONNECT_SERVER_FAILED,
                            error, 0).sendToTarget();
            }
        }
    };
    private PEMSDK.OnFrameUpdateListener frameListener = new PEMSDK.OnFrameUpdateListener() {
        public void onFrameUpdate(PEMSDK sdk, byte[] buf) {
            // Frames arriving after a stop are not drawn but can still trigger the one-time
            // thumbnail save below.
            if (isPlaying) {
                surfaceLayout.updateFrame(buf);
            }
            if (!frameSaved) {
                // The buffer goes to its own thread without being copied, so decoding and file
                // writing stay off the callback's thread.
                new FrameSaveThread(buf).start();
                frameSaved = true;
            }
        }
    };

    /**
     * Holds a single frame's bytes and decodes them into the thumbnail bitmap on its own thread.
     */
    private class FrameSaveThread extends Thread {
        byte[] frameBytes;

        public FrameSaveThread(byte[] frameBytes) {
            this.frameBytes = frameBytes;
        }

        @Override
        public void run() {
            super.run();
            decodeFrame(this.frameBytes);
        }
    }

    private PEMSDK.OnVideoSizeChangedListener sizeListener = new PEMSDK.OnVideoSizeChangedListener() {
        public void onRectUpdate(PEMSDK sdk, int width, int height) {
            // Reaching this callback means the stream is producing video, so the loading dialog is
            // dismissed through the handler.
            if (progressDialog != null && progressDialog.isShowing()) {
                eventHandler.obtainMessage(MESSAGE_DISMISS_DIALOG)
                        .sendToTarget();
            }

            // These dimensions size the thumbnail in decodeFrame, so a frame decoded before the
            // first size callback would use 0 by 0.
            videoWidth = width;
            videoHeight = height;
            surfaceLayout.setVideoSize(width, height);
            // Marks playback as live again before startNetSpeedTask, because the polling loop
            // exits at once while isPlaying is false.
            isPlaying = true;
            startNetSpeedTask();
        }
    };

    private PEMSDK.OnCompletionListener completionListener = new PEMSDK.OnCompletionListener() {
        @Override
        public void onCompletion(PEMSDK player) {
            // The screen closes at stream end only for user type 3, and only when the continue
            // prompt is not open.
            if (!dialogShowing && user.getUserType() == 3)//播完就关闭
            {
                finish();
            }
        }
    };

    private PEMSDK.OnPreparedListener preparedListener = new PEMSDK.OnPreparedListener() {

        // No preparation step is needed, because playback state is driven by the start result and
        // the size callback instead.
        @Override
        public void onPrepared(PEMSDK player) {
        }
    };


}
