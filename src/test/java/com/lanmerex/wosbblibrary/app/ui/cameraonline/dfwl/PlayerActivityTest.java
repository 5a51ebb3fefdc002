/*
 * Exercises the DFWL camera player as a guardian sees it against the fake ApiServer, stepping the
 * main looper to reach the timed "keep watching?" prompt. The helpers build on each other:
 * play(channel, server) launches the player and fires its surface callback, play() also waits for
 * a nonzero network speed, and prompt(n) advances the clock to the n-th dialog. setUp rebuilds the
 * server, mounts external storage and clears the cached HttpClientFetcher before signing in, so
 * each test starts from the same state.
 */
package com.lanmerex.wosbblibrary.app.ui.cameraonline.dfwl;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.beans.Camera;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.CameraInfoDao;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.sdk.HttpClientFetcher;
import com.lanmerex.wosbblibrary.app.ui.cameraonline.CamerasActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private ApiServer server;
    private Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Screens.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing the static instance field stops this test from reusing a fetcher left by an
        // earlier test, which would be bound to an older server.
        ReflectionHelpers.setStaticField(HttpClientFetcher.class, "instance", null);
        // guardian 13800000003 (student s1) signs in as the parent app signs in
        Screens.signInAs("13800000003", 3);
    }

    /**
     * Opens cam1 (DFWL) as the guardian's camera list opens it: with the student and the org's
     * limit of 10 minutes; the player then gets its surface.
     */
    private PlayerActivity play(String channel, String mediaServer) {
        // The first seeded camera is parsed from the server JSON so that its fields match what the
        // API serves; each test then overrides the channel and the media server.
        Camera cam1 = JSON.parseObject(server.data().getJSONArray("cameras").getString(0), Camera.class);
        cam1.setChannel(channel);
        cam1.setMediaServerIp(mediaServer);
        User guardian = UserDao.getCurrentUser(app);
        PlayerActivity.launch(app, guardian, cam1, guardian.getStudentList().get(0), 10);
        PlayerActivity player = (PlayerActivity) Screens.next();
        ((SurfaceHolder.Callback) ReflectionHelpers.getField(player, "surfaceCallback")).surfaceCreated(null);
        return player;
    }

    private PlayerActivity play() throws Exception {
        PlayerActivity player = play("dev001", server.baseUrl().substring(7).replace("/", ""));
        TextView speed = (TextView) player.findViewById(R.id.shownetspeed);
        // The pattern needs a leading digit from 1 to 9, so 12.3 KB/s passes while 0.5 KB/s keeps
        // the wait going; the player must really be receiving data.
        Screens.waitFor(() -> speed.getVisibility() == View.VISIBLE && speed.getText().toString().matches("[1-9]\\d*\\.\\d KB/s"));
        return player;
    }

    /** Lets the clock run to the n-th "keep watching?" prompt. */
    private AlertDialog prompt(int n) throws Exception {
        // Each pass runs one queued main-looper task and sleeps 10 ms so background threads can
        // post their results. The count covers every dialog shown so far, so n=2 waits for the
        // second prompt.
        while (ShadowDialog.getShownDialogs().size() < n) {
            shadowOf(Looper.getMainLooper()).runToNextTask();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void guardianWatchesCameraUntilTheLimitClosesIt() throws Exception {
        // a media server port above 32767
        server.data().getJSONObject("mediaServer").put("tcsport", "40000");
        PlayerActivity player = play();
        // The first frame is stored as a CameraInfo row; this player records type 1, while the EZ
        // test expects 0.
        Screens.waitFor(() -> CameraInfoDao.getInstance(app).findByCameraId("cam1") != null);
        assertEquals(1, CameraInfoDao.getInstance(app).findByCameraId("cam1").getType());

        AlertDialog dialog = prompt(1);
        assertEquals("你已观看10分钟,是否继续观看?\n10秒后奖关闭视频", message(dialog));
        // Ten seconds of looper time pass without an answer to the prompt, so its countdown runs
        // out and the player must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(player.isFinishing());

        // the saved first frame (320x240) is the camera's picture in this app's list next time
        CamerasActivity.start(app, Screens.signInAs("13800000001", 2));
        GridView grid = (GridView) Screens.next().findViewById(R.id.gridView);
        Screens.waitFor(() -> grid.getAdapter().getCount() == 2);
        shadowOf(grid).populateItems();
        ImageView thumb = (ImageView) grid.getChildAt(0).findViewById(R.id.iv_thumb);
        assertEquals(320, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void continuingIsRecordedAndArmsTheNextPrompt() throws Exception {
        PlayerActivity player = play();
        // Continuing records a watch for user u3 on the server and arms a second prompt, which
        // prompt(2) waits for.
        prompt(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("你已观看10分钟,是否继续观看?\n10秒后奖关闭视频", message(prompt(2)));
        assertEquals("u3", server.data().getJSONArray("watchRecords").getJSONObject(0).getString("userId"));
        assertFalse(player.isFinishing());

        // once the server refuses (no longer the student's guardian), continuing closes the player
        server.data().getJSONArray("guardianships").clear();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(player::isFinishing);
        assertEquals("请求失败,请联系管理员！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedBeforeThePromptLeavesNoPromptScheduled() throws Exception {
        PlayerActivity player = play("dev001", server.baseUrl().substring(7).replace("/", ""));
        Handler events = ReflectionHelpers.getField(player, "eventHandler");
        // The handler's message 1012 is queued before finish. onDestroy is called by reflection
        // because finish() alone does not run the lifecycle here, and it must remove that message.
        assertTrue(events.hasMessages(1012));
        player.finish();
        ReflectionHelpers.callInstanceMethod(player, "onDestroy");
        assertFalse(events.hasMessages(1012));
    }

    @Test
    public void withoutAUserThePlayerClosesAndGoesAway() {
        Camera cam1 = JSON.parseObject(server.data().getJSONArray("cameras").getString(0), Camera.class);
        // Only the camera extra is passed and there is no user, so the activity finishes during
        // setup; the controller then runs the rest of the lifecycle to check that teardown copes
        // with this.
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra(Camera.class.getSimpleName(), cam1)).setup();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void mediaServerErrorsShowTheSdkMessage() throws Exception {
        play("dev404", server.baseUrl().substring(7).replace("/", ""));
        Screens.waitFor(() -> "设备不存在".equals(ShadowToast.getTextOfLatestToast()));

        // no reply from the media server
        ReflectionHelpers.setStaticField(HttpClientFetcher.class, "instance", null);
        play("dev001", "127.0.0.1:1");
        Screens.waitFor(() -> "未知错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
