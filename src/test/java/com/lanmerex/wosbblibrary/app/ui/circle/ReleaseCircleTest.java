/*
 * Covers posting to the circle from the teacher app. setUp opens the home page's web screen and
 * its post-type dialog. Each test then builds a picture or video post, and serveUntil runs the
 * app's services until the fake server holds the post. Files must reach the server's FTP home and
 * the post's resources must reach its circles array; the tests then check the draft in
 * ReleaseCircleDao and the local copies. Screens the app starts while serving are collected in
 * asked, so the tests can look for the progress and failure screens.
 */
package com.lanmerex.wosbblibrary.app.ui.circle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.beans.Resource;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.DownloadDao;
import com.lanmerex.wosbblibrary.app.db.ReleaseCircleDao;
import com.lanmerex.wosbblibrary.app.ui.commons.ProgressDialogActivity;
import com.lanmerex.wosbblibrary.app.ui.commons.UploadFaildDialogActivity;
import com.lanmerex.wosbblibrary.app.ui.web.WebActivity;
import com.maiml.wechatrecodervideolibrary.recoder.MyRecoderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReleaseCircleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the intents that serveUntil drains from the application's started-activity queue, in
     * start order; asked(Class) searches this list.
     */
    private final List<Intent> asked = new ArrayList<>();
    private ApiServer server;
    private WebActivity page;

    @Before
    public void setUp() throws Exception {
        server = Screens.reset();
        Activity main = Screens.signIn("13800000001", 0);
        // The server params for org1 must be stored before posting; the last test removes them to
        // cover the case where they are unavailable.
        Screens.waitFor(() -> AppPrefs.getInstance(main).getServerParams("org1") != null
                && main.findViewById(R.id.gv_home) != null);
        shadowOf((GridView) main.findViewById(R.id.gv_home)).performItemClick(0);
        page = (WebActivity) Screens.next();
        // The bar's right button opens the dialog that pictureEditor and the video test reach
        // through ShadowDialog.
        page.findViewById(R.id.iv_bar_right).performClick();
    }

    /** Runs the app's services until cond holds, noting the screens the app asks for. */
    private void serveUntil(Callable<Boolean> cond) throws Exception {
        Screens.serveUntil(() -> {
            // Every started activity is drained before cond is checked, so a screen started
            // between two checks is still recorded.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                asked.add(i);
            }
            return cond.call();
        });
    }

    private Intent asked(Class<?> screen) {
        for (Intent i : asked) {
            // Returns the first recorded intent whose component is the given class, or null when
            // no such screen was asked for.
            if (i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }

    private ReleaseCircleWithPictureActivity pictureEditor(String... pictures) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picture).performClick();
        ReleaseCircleWithPictureActivity editor = (ReleaseCircleWithPictureActivity) Screens.next();
        ((EditText) editor.findViewById(R.id.et_content)).setText("春游");
        GridView grid = (GridView) editor.findViewById(R.id.gv_img);
        // Cell 0 of a fresh grid is the add cell; its view is taken straight from the adapter
        // because the grid is not laid out.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_pic).performClick();
        Screens.pickFromAlbum(editor, pictures);
        // The grid keeps one extra cell for adding, so two pictures give three items.
        Screens.waitFor(() -> grid.getAdapter().getCount() == pictures.length + 1);
        return editor;
    }

    @Test
    public void twoPicturesReachFtpAndServerAndLocalCopiesGo() throws Exception {
        ReleaseCircleWithPictureActivity editor = pictureEditor("a.png", "b.png");
        WebView web = (WebView) page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The saved url is what the app must load again after posting, even though the page has
        // meanwhile moved to about:blank.
        web.loadUrl("about:blank"); // the user has gone on inside the page meanwhile
        editor.findViewById(R.id.tv_bar_right).performClick();
        serveUntil(() -> server.data().getJSONArray("circles").size() == 1);
        assertNotNull(asked(ProgressDialogActivity.class));
        JSONObject post = server.data().getJSONArray("circles").getJSONObject(0);
        assertEquals("春游", post.getString("content"));
        List<Resource> pictures = post.getJSONArray("resource").toJavaList(Resource.class);
        assertEquals(2, pictures.size());
        for (Resource r : pictures) {
            assertTrue(new File(server.ftpHome(), r.getOriginal()).isFile());
            assertTrue(new File(server.ftpHome(), r.getThumbnailPic()).isFile());
        }
        // the page is loaded again, and once released the local copies and the draft go
        String taskId = editor.releaseCircle.getTaskId();
        // The release counts as finished only when the page is back on the saved url and this
        // task's draft row is gone; the local files are checked after that.
        serveUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()) && ReleaseCircleDao.findByTaskId(taskId, app) == null);
        for (Resource r : pictures) {
            assertFalse(new File(r.getLocalPath()).exists() || new File(r.getLocalThumb()).exists());
        }
    }

    @Test
    public void aPictureWhoseFileWentIsDroppedAndTheNextStillSent() throws Exception {
        ReleaseCircleWithPictureActivity editor = pictureEditor("a.png", "b.png");
        GridView grid = (GridView) editor.findViewById(R.id.gv_img);
        Resource gone = (Resource) grid.getAdapter().getItem(1);
        // The non-short-circuit | runs both deletes, so both files are removed and the assertion
        // holds if either existed.
        assertTrue(new File(gone.getLocalPath()).delete() | new File(gone.getLocalThumb()).delete());
        editor.findViewById(R.id.tv_bar_right).performClick();
        serveUntil(() -> server.data().getJSONArray("circles").size() == 1);
        List<Resource> pictures = server.data().getJSONArray("circles").getJSONObject(0).getJSONArray("resource")
                .toJavaList(Resource.class);
        // The picture whose files were deleted is dropped from the post, while the other one is
        // still uploaded.
        assertEquals(1, pictures.size());
        assertTrue(new File(server.ftpHome(), pictures.get(0).getOriginal()).isFile());
    }

    @Test
    public void picturesRemovedFromTheGridLeaveThePost() throws Exception {
        ReleaseCircleWithPictureActivity editor = pictureEditor("a.png");
        // a first try without text is refused; then the picture is removed and the text typed again
        EditText content = (EditText) editor.findViewById(R.id.et_content);
        content.setText("");
        // With empty content this click must not post; the same editor is used again afterwards.
        editor.findViewById(R.id.tv_bar_right).performClick();
        content.setText("春游");
        GridView grid = (GridView) editor.findViewById(R.id.gv_img);
        // Position 1 holds the picked picture; clicking its status icon removes it, leaving only
        // the add cell.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_status).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        editor.findViewById(R.id.tv_bar_right).performClick();
        serveUntil(() -> server.data().getJSONArray("circles").size() == 1);
        assertTrue(server.data().getJSONArray("circles").getJSONObject(0).getJSONArray("resource").isEmpty());
    }

    @Test
    public void withoutServerParamsPickedPicturesLeaveNoSpinnerOpen() throws Exception {
        // Removing the org1 key from the "data" preferences leaves the app without server params
        // when a picture is picked.
        app.getSharedPreferences("data", 0).edit().remove("KeyServerParamas_org1").commit();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picture).performClick();
        ReleaseCircleWithPictureActivity editor = (ReleaseCircleWithPictureActivity) Screens.next();
        GridView grid = (GridView) editor.findViewById(R.id.gv_img);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_pic).performClick();
        Screens.pickFromAlbum(editor, "a.png");
        Screens.waitFor(() -> "资源服务器参数不可用".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        // After the toast, the dialog shown during the pick must already be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recordedVideoAndThumbnailReachFtpAndServer() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_smart_video).performClick();
        // The recorder is launched by hand from the intent the page started, and its result is
        // handed back to the page, which then opens the video editor.
        Intent record = shadowOf(app).getNextStartedActivity();
        Activity recorder = Screens.launch(MyRecoderActivity.class, record);
        shadowOf(page).receiveResult(record, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        ReleaseCircleWithVideoActivity editor = (ReleaseCircleWithVideoActivity) Screens.next();
        ((EditText) editor.findViewById(R.id.et_content)).setText("做操");
        editor.findViewById(R.id.tv_bar_right).performClick();
        String taskId = editor.releaseCircle.getTaskId();
        serveUntil(() -> ReleaseCircleDao.findByTaskId(taskId, app) == null);
        Resource video = server.data().getJSONArray("circles").getJSONObject(0).getJSONArray("resource")
                .toJavaList(Resource.class).get(0);
        // Resource type "2" marks a video; its original must be an .mp4 file on the FTP home.
        assertEquals("2", video.getResourceType());
        assertTrue(video.getOriginal().endsWith(".mp4") && new File(server.ftpHome(), video.getOriginal()).isFile());
        assertTrue(new File(server.ftpHome(), video.getThumbnailPic()).isFile());
        // the recorded file stays and is known as the download of the posted video; its thumbnail goes
        assertEquals(video.getLocalPath(), DownloadDao.listByRelateUrl(video.getOriginal(), app).get(0).getPath());
        assertTrue(new File(video.getLocalPath()).isFile());
        assertFalse(new File(video.getLocalThumb()).exists());
    }

    @Test
    public void failureDialogResendsOnceFtpIsBack() throws Exception {
        ReleaseCircleWithPictureActivity editor = pictureEditor("a.png");
        server.stopFtp();
        // FTP is restarted in finally so that a failed wait does not leave it down for the rest of
        // the test.
        try {
            editor.findViewById(R.id.tv_bar_right).performClick();
            serveUntil(() -> asked(UploadFaildDialogActivity.class) != null);
        } finally {
            server.startFtp();
        }
        Activity dialog = Screens.launch(UploadFaildDialogActivity.class, asked(UploadFaildDialogActivity.class));
        // The failure screen shows the FTP connection error and nothing has been posted; resending
        // once FTP is back posts the picture.
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("连接文件服务器失败"));
        assertTrue(server.data().getJSONArray("circles").isEmpty());
        dialog.findViewById(R.id.btn_re_send).performClick();
        serveUntil(() -> server.data().getJSONArray("circles").size() == 1);
        Resource picture = server.data().getJSONArray("circles").getJSONObject(0).getJSONArray("resource")
                .toJavaList(Resource.class).get(0);
        assertTrue(new File(server.ftpHome(), picture.getOriginal()).isFile());
    }
}
