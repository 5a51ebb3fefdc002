/*
 * Plays a live camera stream through the EZ Open SDK on a full-screen SurfaceView, using camera
 * details passed in the launching Intent. refreshView reads the extras, sets the SDK access token
 * and builds an EZCameraInfo. onResume then schedules startPlay, which creates the player on a
 * background thread and attaches playerHandler and the current surface holder. playState is shared
 * by every path: 1 while starting, 3 after SDK message 102, 2 once stopped, 4 after pause, stop or
 * screen-off, and 5 after a failed device lookup. For user type 3, countdownHandler raises a
 * continue-watching dialog after a time limit, and continuing reports the watch to the server and
 * restarts the timer.
 */
package com.lanmerex.wosbblibrary.app.ui.cameraonline.ez;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.RotateViewUtil;
import com.videogo.util.SDCardUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CustomRect;
import com.videogo.widget.CustomTouchListener;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.api.ApiClient;
import com.lanmerex.wosbblibrary.app.base.BaseActivity;
import com.lanmerex.wosbblibrary.app.beans.Camera;
import com.lanmerex.wosbblibrary.app.beans.ResponseMsg;
import com.lanmerex.wosbblibrary.app.beans.Student;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.RoleTheme;
import com.lanmerex.wosbblibrary.app.db.StudentDao;
import com.lanmerex.wosbblibrary.app.role.RequestParams;
import com.lanmerex.wosbblibrary.app.role.ResponseParser;
import com.lanmerex.wosbblibrary.utils.CameraInfoSaver;
import com.lanmerex.wosbblibrary.utils.Logger;
import com.lanmerex.wosbblibrary.utils.StorageManager;
import com.lanmerex.wosbblibrary.utils.ToastUtils;
import com.lanmerex.wosbblibrary.wedigets.CountdownDialog;

import retrofit2.Response;

public class EZPlayerActivity extends BaseActivity {

    /**
     * Last factor passed to applyZoomRegion, used to skip repeated resets at 1.0.
     */
    private float lastZoom;
    private SurfaceHolder surfaceHolder;
    private Handler playerHandler;
    private boolean resumeSkipped;
    private User user;
    /**
     * Request parameters JSON built lazily by requestWatch and reused once it is non-empty.
     */
    private String mobileMsg;
    private Student student;
    private String ysCameraId;
    private String ysDeviceSerial;
    /**
     * Server-side camera id, used as the key when capturePicture saves a thumbnail.
     */
    private String cameraId;
    private RequestParams mobileMsgBuilder;
    /**
     * True from the moment showWatchDialog runs until either dialog button is pressed.
     */
    private boolean showingDialog;

    private static final int MSG_LIVE_PLAY_LABLE_UPDATE = 111;//更新直播名称
    private static final int MSG_LOCAL_PLAY_LABLE_UPDATE = 112;//更新录像名称
    private static final int MSG_CHANGE_CLARITY_SUCCESS = 105;//切换视频质量成功
    private static final int MSG_CHANGE_CLARITY_FAIL = 106;//切换视频质量失败


    /**
     * Extras are keyed by each class's simple name. refreshView reads the Student and
     * vedioInterval only for user type 3, and the interval is in minutes: 5 becomes 300000 ms in
     * setTimeLimit.
     */
    public static void startPlayerWithStudent(Context context, User user, Camera camera,
            Student student, int vedioInterval) {
        Intent intent = new Intent(context, EZPlayerActivity.class);
        intent.putExtra(User.class.getSimpleName(), user);
        intent.putExtra(Camera.class.getSimpleName(), camera);
        intent.putExtra(Student.class.getSimpleName(), student);
        intent.putExtra("vedioInterval", vedioInterval);
        context.startActivity(intent);
    }

    /**
     * No interval extra is sent, so for a type 3 user the interval reads as 0, countdownMillis
     * stays 0 and startCountdown schedules nothing.
     */
    public static void startPlayer(Context context, User user, Camera camera) {
        Intent intent = new Intent(context, EZPlayerActivity.class);
        intent.putExtra(User.class.getSimpleName(), user);
        intent.putExtra(Camera.class.getSimpleName(), camera);
        context.startActivity(intent);
    }

    /**
     * Replaced on every camera-path start, with the earlier instance released first, and released
     * again in onDestroy.
     */
    private EZPlayer player = null;
    private EZOpenSDK openSdk = EZOpenSDK.getInstance();

    /**
     * Fetched once, lazily, on the startPlay worker thread, then reused for the PTZ and zoom
     * checks in the touch listener.
     */
    private EZDeviceInfo deviceInfo = null;
    /**
     * Built in refreshView whenever a user is present, so startPlay takes the camera branch in
     * preference to playUrl.
     */
    private EZCameraInfo cameraInfo = null;

    private LocalInfo localInfo;                            //屏幕相关的信息
    private SurfaceView surfaceView = null;

    private RotateViewUtil rotateUtil;

    private int playState;                                  //播放状态

    private int videoStatus;
    private CustomTouchListener touchListener;              //播放界面的手势事件处理类
    /**
     * Updated by changeVideoLevel, which sets it to the requested level on success and to
     * VIDEO_LEVEL_FLUNET on failure.
     */
    private EZConstants.EZVideoLevel videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_HD;  //视频质量

    /**
     * 录像截图的声音
     */
    private SoundPlayer soundPlayer = null;
    private ProgressBar progressBar;
    private String playUrl = null;                 //播放地址
    private PlayConfig playConfig = null;
    /**
     * Registered in initState and unregistered in onDestroy.
     */
    private ScreenOffReceiver screenReceiver = null;

    /**
     * 显示loading部分
     */
    private TextView loadingText;

    @Override
    public View createView(Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_ezplayer, null);
        setContentView(rootView);
        return rootView;
    }

    @Override
    public void setupViews(Bundle savedInstanceState) {
        setBackgroundColorRes(R.color.color_common_statusbar_bg);
        bindBackButton();
        // Keeps the display awake for as long as this window is shown, so playback is not cut off
        // by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        surfaceView = (SurfaceView) findViewById(R.id.realplay_sv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loadingText = (TextView) findViewById(R.id.tv_loading);
        mobileMsgBuilder = new RequestParams(activity);
        // The callback records the holder so a player created later can be given it, and it
        // rebinds any existing player.
        surfaceView.getHolder().addCallback(surfaceCallback);
        surfaceView.setZOrderOnTop(true);
        touchListener = new CustomTouchListener() {

            @Override
            public boolean canZoom(float scale) {
                // Pinch zoom is accepted only in state 3, after the SDK has reported the stream
                // with message 102.
                return playState == 3;
            }

            @Override
            public boolean canDrag(int direction) {
                boolean ret = false;
                // All four directions 0 to 3 need PTZ support from the device, and any other
                // direction value yields false.
                if (playState != 3 || player == null) {
                    return false;
                }

                if (direction == 0 || 1 == direction) {
                    if (deviceInfo.isSupportPTZ()) {
                        ret = true;
                    }
                } else if (2 == direction || 3 == direction) {
                    if (deviceInfo.isSupportPTZ()) {
                        ret = true;
                    }
                }
                return ret;
            }

            @Override
            public void onSingleClick() {
                handleSingleClick();
            }

            @Override
            public void onDoubleClick(MotionEvent e) {
            }

            @Override
            public void onZoom(float zoomScale) {
                // The zoom factor is only tracked when the device reports zoom support; otherwise
                // the digital crop in onZoomChange is used instead.
                if (player != null && deviceInfo != null && deviceInfo.isSupportZoom()) {
                    updateZoom(zoomScale);
                }

            }

            @Override
            public void onDrag(int direction, float xSpeed, float ySpeed) {
                if (player != null) {
                    dragPtz(direction, xSpeed, ySpeed);
                }
            }

            @Override
            public void onEnd(int direction) {
                // When a gesture ends, dragging is cleared and the tracked zoom level is reset, so
                // the next gesture starts fresh.
                if (player != null) {
                    setDragging(false);
                }
                if (player != null && deviceInfo != null && deviceInfo.isSupportZoom()) {
                    resetZoom();
                }
            }

            @Override
            public void onZoomChange(float zoom, CustomRect oRect, CustomRect curRect) {
                // Devices that report zoom support skip the on-screen crop entirely.
                if (player != null && deviceInfo != null && deviceInfo.isSupportZoom()) {
                    return;
                }

                if (playState == 3) {
                    // A factor just above 1 is raised to 1.1, so 1.05 is applied as 1.1 and a
                    // small pinch still gives a visible crop.
                    if (zoom > 1.0f && zoom < 1.1f) {
                        zoom = 1.1f;
                    }
                    applyZoomRegion(zoom, oRect, curRect);
                }
            }
        };
        surfaceView.setOnTouchListener(touchListener);
        // Hides the status bar and lets the layout extend past the screen insets.
        setFullScreen(true);
    }

    @Override
    public void initState(Bundle savedInstanceState) {
        // SDK messages go to messageCallback. The Handler is created here on the main thread, so
        // its handling can touch views.
        playerHandler = new Handler(messageCallback);
        soundPlayer = SoundPlayer.getInstance(getApplication());
        localInfo = LocalInfo.getInstance();

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        if (localInfo != null) {
            localInfo.setScreenWidthHeight(metric.widthPixels, metric.heightPixels);
            float density = getResources().getDisplayMetrics().density;
            // Navigation bar height is 25 dp rounded up; for example, a density of 2.75 gives
            // 68.75, stored as 69.
            localInfo.setNavigationBarHeight((int) Math.ceil(25 * density));
        }

        rotateUtil = new RotateViewUtil();
        screenReceiver = new ScreenOffReceiver();
        IntentFilter filter = new IntentFilter();
        // Both actions are delivered, but ScreenOffReceiver acts only on SCREEN_OFF.
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
        playConfig = new PlayConfig();
    }

    @Override
    public void bindListeners(Bundle savedInstanceState) {
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zero is View.VISIBLE, so any other value means the title bar is hidden and gets
                // shown again.
                if (getTitleBarVisibility() != 0) {
                    showTitleBar();
                } else {
                    hideTitleBar();
                }
            }
        });
    }

    @Override
    public void onSave(Bundle savedInstanceState) {

    }

    @Override
    public void onRestore(Bundle savedInstanceState) {

    }

    @Override
    public void onInit(Bundle savedInstanceState) {

    }

    @Override
    protected void refreshView() {
        Intent intent = getIntent();
        user = (User) intent.getSerializableExtra(User.class.getSimpleName());
        // When no User extra is present, no camera data, token or playback source is set up.
        if (user != null) {
            if (user.getUserType() == 3) {
                student = (Student) intent.getSerializableExtra(Student.class.getSimpleName());
                setTimeLimit(getIntent().getIntExtra("vedioInterval", 0));
            }
            Camera camera = (Camera) intent.getSerializableExtra(Camera.class.getSimpleName());
            String accessToken = camera.getAccessToken();
            setTitleText(camera.getCameraName());
            // The token must be set before any player is created in startPlay.
            openSdk.setAccessToken(accessToken);
            playUrl = camera.getPlayAddress();
            ysCameraId = camera.getYsCameraid();
            ysDeviceSerial = camera.getYsDeviceserial();
            cameraId = camera.getCameraId();
            cameraInfo = new EZCameraInfo();
            cameraInfo.setCameraId(camera.getYsCameraid());
            cameraInfo.setDeviceSerial(camera.getYsDeviceserial());
            // Marking the camera as online (1) sends onResume down its start path rather than its
            // stop path.
            cameraInfo.setOnlineStatus(1);
            cameraInfo.setShareStatus(1);
            cameraInfo.setVideoLevel(1);
            // Acts only when there is a network and a player already exists; when offline it only
            // shows a toast.
            changeVideoLevel(EZConstants.EZVideoLevel.VIDEO_LEVEL_HD);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void showData() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback on leaving the screen unless it is already stopped, and sets state 4 so
        // onResume will restart it.
        if (cameraInfo != null || playUrl != null) {
            if (playState != 2) {
                stopPlay();
                playState = 4;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoStatus == 2) {
        } else {
            surfaceView.setVisibility(View.VISIBLE);
            // An offline camera is stopped rather than started.
            if (cameraInfo != null && cameraInfo.getOnlineStatus() != 1) {
                if (playState != 2) {
                    stopPlay();
                }
            } else {
                // Only states 0, 4 and 5 restart playback. The start is delayed by 500 ms on the
                // main thread, and the loading spinner is shown first.
                if (playState == 0 || playState == 4 || playState == 5) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                            loadingText.setVisibility(View.VISIBLE);
                            startPlay();
                        }
                    }, 500);
                }
            }
            resumeSkipped = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown message is removed here. startPlay later restarts it with the full
        // countdownMillis, so time watched before the pause is not carried over.
        stopPlay();
        if (user.getUserType() == 3) {
            countdownHandler.removeMessages(1000);
        }
        playState = 4;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (player != null) {
            // The SDK player is released last, after the receiver is removed.
            openSdk.releasePlayer(player);
        }
    }

    /**
     * 计时播放的相关变量
     */
    private long countdownMillis;
    /**
     * Ten seconds, passed to the dialog as its auto-close countdown.
     */
    private final long dialogTimeout = 1000 * 10;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity. Message
     * 1000 is the only one it acts on, and it opens the continue-watching dialog.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000: {
                    showWatchDialog(limitText);
                    break;
                }
                default:
                    break;
            }

        }

    };
    /**
     * Label built by setTimeLimit, for example 5 followed by the minute unit; it stays empty when
     * no positive limit was given.
     */
    private String limitText = "";

    /************************************player 监听事件***********************************/
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages that arrive while the activity is finishing are dropped, so views that are
            // being torn down are not touched.
            if (activity.isFinishing()) {
                return false;
            }
            Logger.logError("msg:" + msg.what);
            switch (msg.what) {
                // Message 102 is treated as playback having begun: state 3 enables zoom and drag,
                // the loading UI is hidden, and a thumbnail is captured.
                case 102:
                    // 隐藏加载提示并保存缩略图
                    playState = 3;
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    capturePicture();
                    break;
                case MSG_LIVE_PLAY_LABLE_UPDATE:
                    if (cameraInfo != null && cameraInfo.getShareStatus() == 1) {
                    }
                    break;
                case MSG_LOCAL_PLAY_LABLE_UPDATE:
                    if (cameraInfo != null && cameraInfo.getShareStatus() == 1) {
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    };

    private float zoomLevel;

    private void handleSingleClick() {
        if (cameraInfo != null && player != null) {
            if (cameraInfo.getOnlineStatus() == 1 && videoStatus == 1) {
            } else {
            }
        } else if (playUrl != null) {
        }
    }

    public void dragPtz(int direction, float xSpeed, float ySpeed) {
    }

    public void setDragging(boolean b) {
    }


    /**
     * 通过采集信息，确定放大操作是否需要继续操作
     */
    private void updateZoom(float zoom) {
        if (player != null) {
            // The first value of each zoom direction is kept. Starting from 0, a value of 1.5 is
            // stored and a later 1.8 leaves it at 1.5. A following 0.8 flips the direction, so the
            // level is cleared and then set to 0.8.
            boolean zoomScale = (zoomLevel > 1.01);
            boolean scaleFlag = (zoom > 1.01);
            if (zoomLevel != 0 && zoomScale != scaleFlag) {
                zoomLevel = 0;
            }
            if (zoom != 0 && (zoomLevel == 0 || zoomScale != scaleFlag)) {
                zoomLevel = zoom;
            }
        }
    }

    /**
     * Clearing the level lets the next gesture record its own first value.
     */
    private void resetZoom() {
        if (player != null) {
            if (zoomLevel != 0) {
                zoomLevel = 0;
            }
        }
    }

    private void applyZoomRegion(float zoom, CustomRect oRect, CustomRect curRect) {
        // A return to 1.0 turns the display region off once; further 1.0 calls return early
        // because lastZoom already matches.
        if (zoom == 1.0f) {
            if (lastZoom == zoom) {
                return;
            } else {
                try {
                    if (player != null) {
                        player.setDisplayRegion(false, null, null);
                    }
                } catch (BaseException e) {
                    e.printStackTrace();
                }

            }
        } else if (lastZoom == zoom) {
            // Any factor other than 1.0 reapplies the region, because the rectangles may have
            // moved even when the factor is unchanged.
            try {
                if (player != null) {
                    player.setDisplayRegion(true, oRect, curRect);
                }
            } catch (BaseException e) {
                e.printStackTrace();
            }
            return;
        } else {
            try {
                if (player != null) {
                    player.setDisplayRegion(true, oRect, curRect);
                }
            } catch (BaseException e) {
                e.printStackTrace();
            }
        }
        lastZoom = zoom;
    }

    /**
     * Fullscreen hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the
     * screen insets. Passing false clears both flags.
     */
    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    private void stopPlay() {
        Logger.logDebug("stopRealPlay");
        // State 2 is set even when there is no player, which makes later stop requests from onStop
        // and the receiver no-ops.
        playState = 2;
        if (player != null) {
            player.stopRealPlay();
        }
    }


    private void changeVideoLevel(final EZConstants.EZVideoLevel videoLevel) {
        if (!ConnectionDetector.isNetworkAvailable(EZPlayerActivity.this)) {
            Utils.showToast(EZPlayerActivity.this, "当前没有网络连接");
        } else if (player != null) {
            // setVideoLevel runs off the main thread. On success the level is stored on the
            // activity and on cameraInfo.
            new Thread() {
                @Override
                public void run() {
                    try {
                        player.setVideoLevel(videoLevel);
                        EZPlayerActivity.this.videoLevel = videoLevel;
                        Message.obtain().what = MSG_CHANGE_CLARITY_SUCCESS;
                        cameraInfo.setVideoLevel(videoLevel.getVideoLevel());
                    } catch (BaseException e) {
                        EZPlayerActivity.this.videoLevel = EZConstants.EZVideoLevel.VIDEO_LEVEL_FLUNET;
                        e.printStackTrace();
                        Message.obtain().what = MSG_CHANGE_CLARITY_FAIL;
                    }
                }
            }.start();
        }
    }

    private void startPlay() {
        // Starting and playing states are ignored, so repeated resumes cannot create a second
        // player.
        if (playState == 1 || playState == 3) {
        } else {
            if (!ConnectionDetector.isNetworkAvailable(EZPlayerActivity.this)) {
                // When there is no network, the state is left unchanged, so a later resume from
                // state 0, 4 or 5 tries again.
                ToastUtils.showToast(getApplicationContext(), "没有网络");
            } else {
                // State 1 is set before the worker thread starts, so the check further down can
                // tell whether a stop happened in the meantime.
                playState = 1;
                if (user.getUserType() == 3) {
                    startCountdown(countdownMillis);
                }
                if (cameraInfo != null) {
                    final String cameraId = Utils.getCameraId(cameraInfo.getCameraId());
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // The player of an earlier start is released before it is replaced.
                            if (player != null) {
                                openSdk.releasePlayer(player);
                            }
                            player = openSdk.createPlayer(EZPlayerActivity.this, cameraId);
                            if (player == null) {
                                return;
                            }
                            if (deviceInfo == null) {
                                try {
                                    // This network lookup runs on the worker thread and happens
                                    // only on the first start; later starts reuse deviceInfo.
                                    deviceInfo = openSdk.getDeviceInfoBySerial(cameraInfo.getDeviceSerial());
                                } catch (BaseException e) {
                                    e.printStackTrace();
                                    // The spinner goes and state 5 lets a later resume start again.
                                    playState = 5;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressBar.setVisibility(View.GONE);
                                            loadingText.setVisibility(View.GONE);
                                        }
                                    });
                                    return;
                                }
                            }
                            // A screen left meanwhile (state no longer 1) starts no playback.
                            if (playState != 1) {
                                return;
                            }
                            // The holder may still be null here if the surface does not exist yet;
                            // surfaceCreated supplies it later.
                            player.setHandler(playerHandler);
                            player.setSurfaceHold(surfaceHolder);
                            player.startRealPlay();
                        }
                    };
                    new Thread(r).start();
                } else if (playUrl != null) {
                    // The URL path creates and starts the player directly on the calling thread.
                    player = openSdk.createPlayerWithUrl(EZPlayerActivity.this, playUrl);
                    if (player != null) {
                        player.setHandler(playerHandler);
                        player.setSurfaceHold(surfaceHolder);
                        player.startRealPlay();
                    }
                }
            }
        }
    }

    /************************************surfaceview 回调处理**********************************/
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // A player that already exists is rebound to the new surface, and the holder is stored
            // for players created later.
            if (player != null) {
                player.setSurfaceHold(surfaceHolder);
            }
            EZPlayerActivity.this.surfaceHolder = surfaceHolder;
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // The player is detached before the surface goes away, and the stored holder is
            // cleared so later starts do not use it.
            if (player != null) {
                player.setSurfaceHold(null);
            }
            EZPlayerActivity.this.surfaceHolder = null;
        }
    };


    /**
     * 屏幕关闭时停止播放
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Only acts if playback is not already stopped; state 4 lets onResume restart it
                // after unlock.
                if (playState != 2) {
                    stopPlay();
                    playState = 4;
                }
            }
        }
    }

    private void showWatchDialog(String content) {
        showingDialog = true;
        CountdownDialog dialog = new CountdownDialog(this);
        // The message inserts limitText, so the dialog states how long has been watched and asks
        // whether to continue.
        dialog.setMessage("你已观看" + content + ",是否继续观看?");
        dialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showingDialog = false;
                requestWatch();
            }
        });
        dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showingDialog = false;
                finish();
            }
        });
        dialog.setCountdown(dialogTimeout);
        dialog.setCountdownSuffix("秒后奖关闭视频");
        // A finishing activity gets no dialog; the countdown is rescheduled instead.
        if (EZPlayerActivity.this.isFinishing()) {
            countdownHandler.removeMessages(1000);
            startCountdown(countdownMillis);
        } else {
            dialog.show();
        }
    }

    private void setTimeLimit(int timeLimit) {
        if (timeLimit > 0) {
            // The product is computed in int before being widened to long, so it is exact only up
            // to 35791 minutes. Non-positive limits leave countdownMillis and limitText at 0 and
            // empty.
            countdownMillis = timeLimit * 60 * 1000;
            limitText = timeLimit + "分钟";
        }
    }

    /**
     * Loads the user, student and mobileMsg on demand. If any of them is missing the activity
     * finishes, and mobileMsg is kept once it is non-empty.
     */
    private void requestWatch() {
        if (user == null) {
            user = StudentDao.getCurrentUser(this);
            if (user == null) {
                ToastUtils.showToast(EZPlayerActivity.this, "访问失败,请联系管理员！");
                EZPlayerActivity.this.finish();
                return;
            }
        }
        if (student == null) {
            student = StudentDao.getCurrentStudent(this, user);
            if (student == null) {
                ToastUtils.showToast(EZPlayerActivity.this, "访问失败,请联系管理员！");
                EZPlayerActivity.this.finish();
                return;
            }
        }
        if (TextUtils.isEmpty(mobileMsg)) {
            mobileMsg = mobileMsgBuilder.buildParamsJson(user.getUserType());
            if (TextUtils.isEmpty(mobileMsg)) {
                ToastUtils.showToast(EZPlayerActivity.this, "访问失败,请联系管理员！");
                EZPlayerActivity.this.finish();
                return;
            }
        }
        // Reports the continued watch to the server. Success restarts the countdown with the same
        // duration, while an error response or a network failure shows a toast and calls
        // unregisterActivity.
        ApiClient.getApi(activity).updateVideoUserTime(student.getStudentId(), user.getUserId(), mobileMsg)
                .enqueue(new retrofit2.Callback<ResponseMsg>() {
                    @Override
                    public void onResponse(Response<ResponseMsg> response) {
                        new ResponseParser<String>().parseBaseResponse(response, activity, String.class, new ResponseParser.ResultCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                startCountdown(countdownMillis);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                ToastUtils.showToast(EZPlayerActivity.this, "请求失败,请联系管理员！");
                                EZPlayerActivity.this.unregisterActivity();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtils.showToast(EZPlayerActivity.this, "请求失败,请联系管理员！");
                        EZPlayerActivity.this.unregisterActivity();
                    }
                });
    }

    /**
     * 截图
     */
    private void capturePicture() {
        // 检查sd卡是否存在
        if (!SDCardUtil.isSDCardUseable()) {
            Utils.showToast(this, R.string.remoteplayback_SDCard_disable_use);
            return;
        }

        // Requires at least 10 MiB, that is 10485760 bytes, of free card space before capturing.
        if (SDCardUtil.getSDCardRemainSize() < 10 * 1024 * 1024) {
            Utils.showToast(this, R.string.remoteplayback_capture_fail_for_memory);
            return;
        }
        if (player != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The capture runs on a worker thread, and the bitmap is recycled in finally
                    // whether or not the save succeeds.
                    Bitmap bitmap = player.capturePicture();
                    if (null != bitmap) {
                        try {
                            // The name is the role's thumbnail directory plus THUMB_, the current
                            // millisecond time and .jpg, so each capture gets a new file.
                            String captureFileName = StorageManager.getInstance(activity).getCameraThumbPath(RoleTheme.getInstance().getRole()) + "THUMB_" + System.currentTimeMillis() + ".jpg";
                            if (TextUtils.isEmpty(captureFileName)) {
                                if (bitmap != null) {
                                    bitmap.recycle();
                                    bitmap = null;
                                }
                                return;
                            }
                            CameraInfoSaver.saveCameraThumb(EZPlayerActivity.this, cameraId, captureFileName, 0, bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (bitmap != null) {
                                bitmap.recycle();
                                bitmap = null;
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 开始计时，到时后弹出是否继续观看的对话框
     *
     * @param limit 计时时长（毫秒）
     */
    public void startCountdown(long limit) {
        // Stores the new duration and schedules message 1000 once. Values under 1000 ms, such as 0
        // when no interval was given, schedule nothing. Earlier pending messages are not removed
        // here.
        countdownMillis = limit;
        Logger.logError("startOneCountTime:" + countdownMillis);
        if (countdownMillis >= 1000) {
            countdownHandler.sendEmptyMessageDelayed(1000, countdownMillis);
        }
    }

}
