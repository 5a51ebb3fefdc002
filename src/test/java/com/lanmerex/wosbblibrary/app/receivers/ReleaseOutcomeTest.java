/*
 * Each test feeds the app a broadcast or a call as the upload engine would. It then runs the app
 * until a screen starts and checks that screen's texts, the effect of its buttons and the stored
 * draft. setUp saves a signed-in user and a two-picture circle draft, and most broadcasts carry
 * that draft's taskId. Some tests use a taskId with no stored draft to cover drafts that no longer
 * exist.
 */
package com.lanmerex.wosbblibrary.app.receivers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.beans.ReleaseCircle;
import com.lanmerex.wosbblibrary.app.beans.Upload;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.config.ResultCodes;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.ReleaseCircleDao;
import com.lanmerex.wosbblibrary.app.service.OprationLauncher;
import com.lanmerex.wosbblibrary.app.ui.account.AccountSkipActivity;
import com.lanmerex.wosbblibrary.app.ui.circle.ReleaseCircleWithPictureActivity;
import com.lanmerex.wosbblibrary.app.ui.circle.ReleaseCircleWithVideoActivity;
import com.lanmerex.wosbblibrary.app.ui.commons.ProgressDialogActivity;
import com.lanmerex.wosbblibrary.app.ui.commons.UploadFaildDialogActivity;
import com.lanmerex.wosbblibrary.app.ui.web.WebActivity;
import com.lanmerex.wosbblibrary.app.upload.UploadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upload and release outcomes as the engine broadcasts them, through the receivers to the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseOutcomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Draft saved in setUp; tests send its taskId and may change and resave it.
     */
    private ReleaseCircle circle;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        AppPrefs.getInstance(app).saveLogin("u1", "13800000001", "123456", true);
        // The order of the resources matters: the partial-upload test expects entry 0 (a.jpg) to
        // receive a server path and entry 1 to stay without one.
        circle = JSON.parseObject("{taskId:'1005_103_1',orgId:'org1',createrUserId:'u1',content:'春游',circleType:0,"
                + "resource:[{localPath:'/cache/a.jpg',localThumb:'/cache/a_s.jpg'},{localPath:'/cache/b.jpg',localThumb:'/cache/b_s.jpg'}]}",
                ReleaseCircle.class);
        ReleaseCircleDao.saveOrUpdate(circle, app);
    }

    /** Runs the app until it opens a screen, and opens it. */
    private Activity opened() throws Exception {
        // Waits until the shadow application has a started intent queued, then Screens.next turns
        // that intent into a running activity.
        Screens.serveUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return Screens.next();
    }

    private String texts(Activity dialog) {
        // Reads every text in the dialog's window through its decor view; the expected strings
        // show them joined with " | ".
        return Screens.texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void partlyUploadedKeepsWhatArrivedAndOffersResend() throws Exception {
        // Each picture is listed as a thumbnail followed by its original. With status 2 and a
        // success map naming only a.jpg's original, the dialog is expected to report a partly
        // failed upload.
        Upload upload = UploadHelper.createUploadWithTime(circle.getTaskId(), 1, 1005, 103, "circle/2017-06",
                Arrays.asList("/cache/a_s.jpg", "/cache/a.jpg", "/cache/b_s.jpg", "/cache/b.jpg"));
        upload.setStatus(2);
        upload.setSucMap(Collections.singletonMap("/cache/a.jpg", "circle/2017-06/a.jpg"));
        app.sendBroadcast(new Intent(AppConstants.uploadCompleteAction).putExtra("taskId", circle.getTaskId())
                .putExtra("Upload", upload));
        // The dialog says the post was published with some files failed, and offers a resend.
        assertTrue(texts(opened()).contains("发布成功，部分文件上传失败 | 重新发送"));
        ReleaseCircle saved = ReleaseCircleDao.findByTaskId(circle.getTaskId(), app);
        // The server path from the success map is written into the stored draft's matching
        // resource. b.jpg is absent from the map, so its original stays null.
        assertEquals("circle/2017-06/a.jpg", saved.getResource().get(0).getOriginal());
        assertNull(saved.getResource().get(1).getOriginal());
    }

    @Test
    public void aDismissedProgressDialogGoingAwayLeavesTheNextOneOpenToDismiss() {
        // dismissed before it came up: it closes as it opens
        ProgressDialogActivity.show("1005_103_0", app);
        // Dismissing before the dialog activity exists must still close it: the activity built
        // next is already finishing after setup.
        ProgressDialogActivity.dismiss();
        assertTrue(Robolectric.buildActivity(ProgressDialogActivity.class).setup().get().isFinishing());
        ProgressDialogActivity.show("1005_103_1", app);
        // Two dialog instances are alive together here. Destroying the first after the second is
        // shown must not stop the last dismiss from reaching the second.
        ActivityController<ProgressDialogActivity> first = Robolectric.buildActivity(ProgressDialogActivity.class).setup();
        ProgressDialogActivity.dismiss();
        ProgressDialogActivity.show("1005_103_2", app);
        ActivityController<ProgressDialogActivity> second = Robolectric.buildActivity(ProgressDialogActivity.class).setup();
        first.destroy();
        ProgressDialogActivity.dismiss();
        assertTrue(second.get().isFinishing());
    }

    @Test
    public void invalidAccountLogsOutKeepingOrDroppingTheDraft() throws Exception {
        // Code 4 with a message: the dialog shows the message and two choices, to log in again or
        // to save and then log in again.
        app.sendBroadcast(new Intent(AppConstants.releaseCircleFailedAction).putExtra("taskId", circle.getTaskId())
                .putExtra("code", 4).putExtra("msg", "登录已过期"));
        Activity dialog = opened();
        assertTrue(texts(dialog).contains("登录已过期 | 重新登录 | 保存并重新登录"));
        // btn_2 keeps the draft: the account screen opens, the saved password is emptied and the
        // draft record is still stored.
        dialog.findViewById(R.id.btn_2).performClick();
        assertTrue(opened() instanceof AccountSkipActivity);
        assertEquals("", AppPrefs.getInstance(app).getPassword());
        assertNotNull(ReleaseCircleDao.findByTaskId(circle.getTaskId(), app));

        // Code 3 gives the same dialog, and btn_1 drops the draft. The removal is awaited by
        // serving the app rather than checked at once.
        app.sendBroadcast(new Intent(AppConstants.releaseCircleFailedAction).putExtra("taskId", circle.getTaskId())
                .putExtra("code", 3).putExtra("msg", "账号已失效"));
        opened().findViewById(R.id.btn_1).performClick();
        assertTrue(opened() instanceof AccountSkipActivity);
        Screens.serveUntil(() -> ReleaseCircleDao.findByTaskId(circle.getTaskId(), app) == null);
    }

    @Test
    public void releaseFailuresOfDraftsNoLongerStoredStillOfferTheDialog() throws Exception {
        // This taskId matches no stored draft, and the broadcast carries no code extra.
        app.sendBroadcast(new Intent(AppConstants.releaseCircleFailedAction).putExtra("taskId", "1005_103_9")
                .putExtra("msg", "发布失败"));
        Activity dialog = opened();
        assertTrue(dialog instanceof UploadFaildDialogActivity);
        // re-editing it opens an empty editor
        dialog.findViewById(R.id.btn_re_edit).performClick();
        // With no stored draft to read a type from, re-edit starts the picture editor.
        assertEquals(ReleaseCircleWithPictureActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A recipe release failure arrives on its own action but still ends in the same dialog.
        app.sendBroadcast(new Intent(AppConstants.releaseRecipeFailedAction).putExtra("taskId", "1005_105_9")
                .putExtra("msg", "发布失败"));
        assertTrue(opened() instanceof UploadFaildDialogActivity);
    }

    @Test
    public void releaseFailureOfAPostWithoutFilesReopensItsEditor() throws Exception {
        // circleType 1 is resaved so that re-edit must choose the video editor instead of the
        // picture one.
        circle.setCircleType(1);
        ReleaseCircleDao.saveOrUpdate(circle, app);
        // the class-circle page is open underneath, so the dialog offers re-edit
        Robolectric.setupActivity(WebActivity.class);
        app.sendBroadcast(new Intent(AppConstants.releaseCircleFailedAction).putExtra("taskId", circle.getTaskId())
                .putExtra("code", ResultCodes.NETWORK_ERROR).putExtra("msg", "网络请求失败"));
        opened().findViewById(R.id.btn_re_edit).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(ReleaseCircleWithVideoActivity.class.getName(), editor.getComponent().getClassName());
    }

    @Test
    public void withoutServerParamsTheUploadStopsWithAToast() throws Exception {
        // No server params are saved in this test, so the file task is expected to stop. The test
        // serves the app until the toast saying the resource-server params are unavailable
        // appears.
        User teacher = JSON.parseObject("{userId:'u1',userType:2,orgId:'org1'}", User.class);
        OprationLauncher.startRemoteFileTask(teacher, "/cache/me.jpg", 101, "headImgs/2017-06", app);
        Screens.serveUntil(() -> "资源服务器参数不可用".equals(ShadowToast.getTextOfLatestToast()));
    }
}
