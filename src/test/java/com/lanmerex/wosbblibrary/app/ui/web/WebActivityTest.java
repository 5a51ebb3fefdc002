/*
 * Drives the teacher app from sign-in to pages opened from the home menu. It checks how
 * WebActivity builds page URLs and where its "+" menu shows. It also checks how calls made through
 * the page's JavaScript bridge reach Android: dialing, texting, comment popups, refresh
 * broadcasts, picture viewing, re-login and video download. The static helpers home, openMenuPage,
 * lastUrl and bridge are also used by CommonWebActivityTest. setUp runs Screens.reset() before
 * each test, and its ApiServer supplies the base URL that page and file addresses are checked
 * against.
 */
package com.lanmerex.wosbblibrary.app.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.teacher.ui.account.LoginActivity;
import com.lanmerex.wosbblibrary.app.beans.Limit;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.DownloadDao;
import com.lanmerex.wosbblibrary.app.ui.account.AccountSkipActivity;
import com.lanmerex.wosbblibrary.app.ui.circle.ReleaseCircleWithPictureActivity;
import com.lanmerex.wosbblibrary.app.ui.commons.ProgressDownloadDialogActivity;
import com.lanmerex.wosbblibrary.app.ui.media.PicViewerActivity;
import com.lanmerex.wosbblibrary.app.ui.media.VideoPlayerActivity;
import com.lanmerex.wosbblibrary.app.web.JsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // The returned server gives baseUrl() for the URL checks in each test.
        server = Screens.reset();
    }

    /** Signs the teacher in from the app's start, picks the class at classPosition, waits for the menu. */
    static Activity home(int classPosition) throws Exception {
        Activity main = Screens.signIn("13800000001", classPosition);
        // The null checks let the condition be tried before the grid or its adapter exists; it
        // holds once the menu has at least one tile.
        Screens.waitFor(() -> {
            GridView g = (GridView) main.findViewById(R.id.gv_home);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() > 0;
        });
        return main;
    }

    /** Taps the home menu tile at position (0 class circle, 3 info page). */
    static WebActivity openMenuPage(int classPosition, int position) throws Exception {
        Activity main = home(classPosition);
        // Robolectric's performItemClick calls the grid's item-click listener for that position,
        // as a tap would.
        shadowOf((GridView) main.findViewById(R.id.gv_home)).performItemClick(position);
        return (WebActivity) Screens.next();
    }

    static String lastUrl(Activity web) {
        // The WebView shadow keeps the last loadUrl argument, javascript: calls included, and
        // gives null when nothing was loaded, which pageUrlFollowsTheChosenClassAndNeedsAnAddress
        // relies on.
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    static JsBridge bridge(Activity web) {
        // Returns the object the activity registered under "appJs", so tests can call its methods
        // as the page would.
        return (JsBridge) shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("appJs");
    }

    @Test
    public void circleTileOpensPageWithUserParamsAndPlusMenu() throws Exception {
        WebActivity web = openMenuPage(0, 0);
        String url = lastUrl(web);
        // The user JSON sits in the query unencoded, which is why the checks look for raw braces
        // and quotes.
        assertTrue(url, url.startsWith(server.baseUrl() + "pages/circle.html?loginUserInfo={"));
        assertTrue(url, url.contains("\"userId\":\"u1\"") && url.contains("\"roleId\":\"c1\""));
        assertTrue(url, url.contains("&comMobileMsg={") && url.contains("\"userName\":\"13800000001\""));

        web.findViewById(R.id.iv_bar_right).performClick();
        // The "+" button opens a dialog; its tv_picture choice starts the picture release screen,
        // read back from the shadow's started-activity queue.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picture).performClick();
        assertEquals(ReleaseCircleWithPictureActivity.class.getName(),
                shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageUrlFollowsTheChosenClassAndNeedsAnAddress() throws Exception {
        // Class position 1 and tile 3: the URL carries that class's roleId and roleName.
        WebActivity web = openMenuPage(1, 3);
        String url = lastUrl(web);
        assertTrue(url, url.startsWith(server.baseUrl() + "pages/info.html?loginUserInfo={"));
        assertTrue(url, url.contains("\"roleId\":\"c2\"") && url.contains("\"roleName\":\"中二班\""));
        // only the class circle's page has the "+" menu
        assertTrue(web.findViewById(R.id.iv_bar_right).getVisibility() != View.VISIBLE);

        Limit limit = (Limit) web.getIntent().getSerializableExtra(Limit.class.getSimpleName());
        // With url2 emptied in a copy of the Limit extra, the relaunched page shows the address
        // error and loads nothing, so url2 is the address this page needs.
        limit.setUrl2("");
        WebActivity none = Screens.launch(WebActivity.class, new Intent(web.getIntent()).putExtra(Limit.class.getSimpleName(), limit));
        assertEquals(none.getString(R.string.web_address_error), ((TextView) none.findViewById(R.id.tv_empty)).getText().toString());
        assertEquals(null, lastUrl(none));
    }

    @Test
    public void pageCallsReachTheApp() throws Exception {
        WebActivity web = openMenuPage(0, 0);
        String page = lastUrl(web);
        JsBridge js = bridge(web);

        js.requestMobileCall("{\"mobile\":\"13800000003\"}");
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The bridge takes JSON and opens the dialer on a tel: Uri rather than placing a call.
        assertEquals(Uri.parse("tel:13800000003"), dial.getData());
        js.requestSendMsg("{\"mobile\":\"13800000004\"}");
        assertEquals(Uri.parse("smsto:13800000004"), shadowOf(web).getNextStartedActivity().getData());

        // the comment typed in the popup comes back to the page's function after its target; the
        // page calls from the WebView's bridge thread
        Thread bridgeThread = new Thread(() -> js.requestPopCommentUi("{\"target\":\"circle-1\"}"));
        bridgeThread.start();
        // join makes sure the bridge call has posted its work before the main looper is idled to
        // run it.
        bridgeThread.join();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The attached content view shows the popup was put into a window, not only flagged as
        // showing.
        assertTrue(popup.getContentView().isAttachedToWindow());
        ((EditText) popup.getContentView().findViewById(R.id.et_comment)).setText("真好");
        popup.getContentView().findViewById(R.id.tv_send_comment).performClick();
        ShadowLooper.idleMainLooper();
        // The page function gets the target first and the typed text second, each as a quoted
        // string.
        assertEquals("javascript:com_toComment(\"circle-1\",\"真好\")", lastUrl(web));

        // a release elsewhere reloads this menu's page, not the pages of other menus
        web.sendBroadcast(new Intent(AppConstants.refreshWebAction).putExtra("limitId", "MNU_23_003"));
        ShadowLooper.idleMainLooper();
        // The last URL is still the javascript: call from the comment, so MNU_23_003 caused no
        // reload; after MNU_23_001 the original page URL is loaded again, so that id is this
        // page's menu.
        assertTrue(lastUrl(web).startsWith("javascript:"));
        web.sendBroadcast(new Intent(AppConstants.refreshWebAction).putExtra("limitId", "MNU_23_001"));
        ShadowLooper.idleMainLooper();
        assertEquals(page, lastUrl(web));

        String pics = server.baseUrl() + "files/advert.png," + server.baseUrl() + "files/class.png";
        js.requestLookPic("{\"pics\":\"" + pics + "\",\"position\":1}");
        Intent viewer = shadowOf(web).getNextStartedActivity();
        assertEquals(PicViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The comma-joined list is split into the viewer's pics extra, and position 1 becomes
        // enterPosition.
        assertEquals(Arrays.asList(pics.split(",")), viewer.getStringArrayListExtra("pics"));
        assertEquals(1, viewer.getIntExtra("enterPosition", 0));

        js.requestReLogin("{\"flag\":3,\"msg\":\"账号已失效\"}");
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Screens.next() instanceof AccountSkipActivity);
        // AccountSkipActivity opens first and then hands on to LoginActivity, which follow(5000)
        // waits for.
        assertTrue(Screens.follow(5000) instanceof LoginActivity);
    }

    @Test
    public void pageVideoDownloadsWithProgressThenPlays() throws Exception {
        WebActivity web = openMenuPage(0, 0);
        String url = server.baseUrl() + "files/clip.mp4";
        String video = "{\"url\":\"" + url + "\"}";
        bridge(web).requestLookVideo(video);
        assertEquals(web.getString(R.string.start_download_video), ShadowToast.getTextOfLatestToast());
        Activity progress = Screens.next();
        assertTrue(progress instanceof ProgressDownloadDialogActivity);

        // Robolectric's DownloadManager is the host: the test runs the download for it
        ShadowDownloadManager host = shadowOf((DownloadManager) web.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, host.getRequestCount());
        // The download record is found by the file's path relative to the server base, and its
        // taskId is the DownloadManager id used below.
        long id = DownloadDao.listByRelateUrl("files/clip.mp4", web).get(0).getTaskId();
        ShadowDownloadManager.ShadowRequest request = shadowOf(host.getRequest(id));
        assertEquals(Uri.parse(url), request.getUri());
        // Marking the request as running is what moves the progress screen's message to 下载中.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // (its cursor gives the sizes only as longs, which the app reads as ints: the percent stays 0)
        TextView message = (TextView) progress.findViewById(R.id.tv_message);
        Screens.waitFor(() -> "下载中".equals(message.getText().toString()));

        File file = new File(request.getDestination().getPath());
        // Robolectric's DownloadManager fetches nothing, so the test creates the destination
        // folder and copies the served file there itself; Files.copy would fail without the
        // folder.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast with this id, sent after the status is set to successful, makes
        // the progress screen finish and the player open on the saved path.
        web.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        assertTrue(progress.isFinishing());
        Activity player = Screens.next();
        assertTrue(player instanceof VideoPlayerActivity);
        assertEquals(file.getPath(), player.getIntent().getStringExtra("path"));

        // asked again, the page's video plays from the downloaded copy
        bridge(web).requestLookVideo(video);
        assertEquals(file.getPath(), shadowOf(web).getNextStartedActivity().getStringExtra("path"));
        // There is still only one request: the second call found the downloaded copy and started
        // no new download.
        assertEquals(1, host.getRequestCount());
    }
}
