/*
 * Tests MainActivity after sign-in against the ApiServer kept from setUp; each test may edit the
 * server data to steer its replies. It covers the home header, the menu grid and its paging,
 * server params and background sync, an org without a resource server, the Me tab and its rebuild
 * from saved state, logout, class switching from the header, and the update check, download and
 * install. Dialogs that appear later are found with dialogAfter, which waits for a showing dialog
 * different from one already handled.
 */
package com.lanmerex.teacher.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONArray;
import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.teacher.ui.account.LoginActivity;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.BackGroundImgDao;
import com.lanmerex.wosbblibrary.app.db.DownloadDao;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.service.OprationService;
import com.lanmerex.wosbblibrary.app.ui.commons.ProgressDownloadDialogActivity;
import com.lanmerex.wosbblibrary.app.ui.home.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returned by Screens.reset before each test. Tests change its data to shape the next replies.
     */
    private ApiServer server;
    /**
     * Application context used for prefs, DAOs and the download system service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Screens.reset();
    }

    /** The dialog shown after the one given (null: the first), once it is up. */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T dialogAfter(Dialog shown) throws Exception {
        // The identity comparison lets a caller skip a dialog it has already handled. The new
        // dialog must also be showing, not just created.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeShowsClassHeaderAdvertAndMenu() throws Exception {
        Activity main = Screens.signIn("13800000001");
        ViewPager top = (ViewPager) main.findViewById(R.id.vp_home_top);
        ImageView weather = (ImageView) top.findViewById(R.id.iv_weather);
        // the stand-in locates 成都市, whose weather on the server is 晴
        Screens.waitFor(() -> weather.getDrawable() != null && weather.getDrawable().getConstantState()
                .equals(main.getDrawable(R.drawable.ic_w_qing).getConstantState()));
        // Expected strings follow the form of Screens.texts, with each text followed by " | ".
        assertEquals("大一班 | ", Screens.texts(top.getChildAt(0).findViewById(R.id.tv_r_name)));
        // Screens.loaded with the default head drawable is the condition that the header's head
        // image has finished loading.
        Screens.waitFor(() -> Screens.loaded((ImageView) top.getChildAt(0).findViewById(R.id.iv_head), R.drawable.ic_head_default));
        ListView list = (ListView) main.findViewById(R.id.lv_home);
        // Header rows count in the adapter, so they are subtracted to leave the one content row.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        GridView grid = (GridView) main.findViewById(R.id.gv_home);
        assertEquals("班级圈 | 视频监控 | 食谱 | 园所介绍 | ", Screens.texts(grid));

        // refreshed once the server's menu has changed: the reused page shows the new menu
        server.data().getJSONArray("menus").getJSONObject(0).getJSONArray("limitIds").remove(3);
        // homeFragment is read by reflection from MainActivity.
        HomeFragment home = ReflectionHelpers.getField(main, "homeFragment");
        home.setUser(UserDao.getCurrentUser(main), true);
        Screens.waitFor(() -> "班级圈 | 视频监控 | 食谱 | ".equals(Screens.texts(main.findViewById(R.id.gv_home))));
    }

    @Test
    public void nineMenuTilesMakeTwoPagesOfEight() throws Exception {
        JSONArray ids = server.data().getJSONArray("menus").getJSONObject(0).getJSONArray("limitIds");
        // The four default ids are added again from a copy and one more id is appended: 4 + 4 + 1
        // = 9 tiles. The first page holds 8 and the second holds only the extra tile.
        ids.addAll(new ArrayList<>(ids));
        ids.add("MNU_23_011");
        Activity main = Screens.signIn("13800000001");
        ViewPager pages = (ViewPager) main.findViewById(R.id.vp_home);
        Screens.waitFor(() -> pages.getChildCount() == 2);
        // With two pages the pager indicator is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager_indicator).getVisibility());
        assertEquals(8, ((GridView) pages.getChildAt(0).findViewById(R.id.gv_home)).getCount());
        assertEquals("班级 | ", Screens.texts(pages.getChildAt(1)));
    }

    @Test
    public void serverParamsStoredThenBackgroundsSynced() throws Exception {
        Screens.signIn("13800000001");
        Screens.waitFor(() -> AppPrefs.getInstance(app).getServerParams("org1") != null);
        // The stored params carry the server address for org1.
        assertEquals("127.0.0.1", AppPrefs.getInstance(app).getServerParams("org1").getIp());
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Sign-in starts OprationService with task 1000. Robolectric only records started
        // services, so the test builds and runs the service itself from that intent.
        assertEquals(1000, sync.getIntExtra("extraTask", 0));
        Robolectric.buildService(OprationService.class, sync).create().startCommand(0, 0);
        // Type 9 appearing marks the sync as done. Type 7's picture must point at the served
        // bg_about.png.
        Screens.waitFor(() -> BackGroundImgDao.findByPictureType("9", app) != null);
        assertTrue(BackGroundImgDao.findByPictureType("7", app).getPicture().endsWith("files/bg_about.png"));
    }

    @Test
    public void orgWithoutResourceServerPromptsAndLeaves() throws Exception {
        // This account belongs to org2, which the prompt below reports as having no resource
        // server.
        Activity main = Screens.signIn("13800000002");
        Screens.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        // the update offer may come first: the two requests answer in either order
        AlertDialog prompt = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> "未绑定资源服务器，是否继续？".equals(shadowOf((AlertDialog) d).getMessage().toString()))
                .findFirst().get();
        // While the prompt is up, org2 has no stored server params and no sync service has been
        // started.
        assertNull(AppPrefs.getInstance(app).getServerParams("org2"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Answering no must close MainActivity.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(main::isFinishing);
    }

    @Test
    public void meTabShowsHeadNameAndMobile() throws Exception {
        Activity main = Screens.meTab("13800000001");
        // The Me page lists labels and values in this order, including the signed-in phone number.
        assertTrue(Screens.texts(main.findViewById(R.id.fl_content)).startsWith("我的 | 头像 | 姓名 | 李老师 | 手机号 | 13800000001 | "));
        ImageView head = (ImageView) main.findViewById(R.id.rl_head).findViewById(R.id.iv_head);
        Screens.waitFor(() -> Screens.loaded(head, R.drawable.ic_head_default));

        // made again (turned, or brought back after the process went): still the Me tab alone
        Bundle state = new Bundle();
        // onSaveInstanceState is protected, so it is called by reflection to fill the bundle that
        // the new instance is set up from.
        ReflectionHelpers.callInstanceMethod(main, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, state));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        assertTrue(((RadioButton) again.findViewById(R.id.rb_me)).isChecked());
        // Two children is the content expected for the Me tab alone, so the rebuilt screen must
        // not add pages on top of the restored one.
        assertEquals(2, ((ViewGroup) again.findViewById(R.id.fl_content)).getChildCount());
    }

    @Test
    public void logoutFromMeAsksThenShowsLoginWithoutPassword() throws Exception {
        Activity main = Screens.meTab("13800000001");
        main.findViewById(R.id.tv_logout).performClick();
        Activity login = Screens.confirmLogout();
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        // After logout the phone stays filled and the password is empty.
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
    }

    @Test
    public void headerOpensClassScreenWhosePickerMovesHome() throws Exception {
        Activity main = Screens.signIn("13800000001");
        ViewPager top = (ViewPager) main.findViewById(R.id.vp_home_top);
        // The header pages are added after sign-in, so the test waits for at least one before
        // clicking it.
        Screens.waitFor(() -> top.getChildCount() > 0);
        top.getChildAt(0).findViewById(R.id.iv_head).performClick();
        Activity role = Screens.next();
        assertTrue(Screens.texts(role.getWindow().getDecorView()).startsWith("我的班级 | 头像 | 大一班 | 姓名 | 大一班 | 选择班级"));
        role.findViewById(R.id.rl_select_role).performClick();
        // Null accepts any showing dialog, which here is the class picker opened by the click.
        Dialog picker = dialogAfter(null);
        shadowOf((ListView) picker.findViewById(R.id.lv_class)).performItemClick(1);
        // Picking row 1 moves the MainActivity header to page 1, and RoleActivity then shows the
        // second class's name.
        Screens.waitFor(() -> top.getCurrentItem() == 1);
        assertTrue(Screens.texts(role.getWindow().getDecorView()).startsWith("我的班级 | 头像 | 中二班 | 姓名 | 中二班"));
        // The picker must close itself after a pick.
        assertFalse(picker.isShowing());
    }

    @Test
    public void updateDownloadsWithProgressThenAsksToInstall() throws Exception {
        Screens.signIn("13800000001");
        // The first dialog after sign-in is the update offer. Its message holds the version name
        // and code, the notes and the date, each on its own line.
        AlertDialog found = dialogAfter(null);
        assertEquals("1.1.0(2)\n修复已知问题\n2017-06-01", shadowOf(found).getMessage().toString());
        found.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming starts ProgressDownloadDialogActivity. Robolectric only records that start,
        // so the test builds the screen from the recorded intent.
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // kept to destroy the screen once it finishes, as Android does (it keeps a static "showing" flag)
        ActivityController<ProgressDownloadDialogActivity> screen = Robolectric.buildActivity(
                ProgressDownloadDialogActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity progress = screen.get();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The download is the DownloadDao row that is not yet successful; its task id looks up the
        // recorded request.
        long id = DownloadDao.listByNotStatus(DownloadManager.STATUS_SUCCESSFUL, app).get(0).getTaskId();
        DownloadManager.Request request = dm.getRequest(id);
        assertTrue(shadowOf(request).getUri().toString().endsWith("files/teacher-1.1.0.apk"));
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        // Robolectric's cursor gives the byte counts only as long, so the screen shows 0%
        Screens.waitFor(() -> Screens.texts(progress.getWindow().getDecorView()).contains("下载中"));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the download id, which is how the screen matches the
        // event to its own download.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Screens.waitFor(progress::isFinishing);
        screen.destroy();
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must point at the same destination the download was saved to.
        assertEquals(shadowOf(request).getDestination(), install.getData());
    }

    @Test
    public void checkUpdateFromMeComparesVersionCodes() throws Exception {
        Activity main = Screens.meTab("13800000001");
        // Kept so that the dialog the update check opens next can be told apart from this one.
        AlertDialog declined = (AlertDialog) ShadowDialog.getLatestDialog();
        main.findViewById(R.id.rl_update).performClick();
        // The first word of the new dialog's text must be the new-version title.
        assertEquals("发现新版本", Screens.texts(dialogAfter(declined).findViewById(android.R.id.content)).split(" ")[0]);
        // the same code as the app's (1) is no update
        server.data().getJSONObject("versions").getJSONObject("4").put("versionCode", 1);
        main.findViewById(R.id.rl_update).performClick();
        Screens.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // no version on the server: its message, as it is
        server.data().getJSONObject("versions").remove("4");
        main.findViewById(R.id.rl_update).performClick();
        Screens.waitFor(() -> "暂无版本信息".equals(ShadowToast.getTextOfLatestToast()));
    }
}
