package com.lanmerex.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerex.teacher.ui.LauncherActivity;
import com.lanmerex.teacher.ui.account.SelectRoleActivity;
import com.lanmerex.wosbblibrary.app.api.ApiClient;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.CameraInfoDao;
import com.lanmerex.wosbblibrary.app.db.DbManager;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.app.role.LoginPresenter;
import com.lanmerex.wosbblibrary.app.ui.account.AccountSkipActivity;
import com.lanmerex.wosbblibrary.app.ui.commons.ProgressDownloadDialogActivity;
import com.lanmerex.wosbblibrary.utils.ActivityStack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens as Android would under Robolectric: the replacement server, started
 * activities followed one by one, the main looper driven while the network answers.
 */
public class Screens {

    /** Fresh server data and no app state left by an earlier test (the app keeps singletons). */
    public static ApiServer reset() throws Exception {
        // One server is shared by all tests, so its data is reset rather than replaced.
        ApiServer server = ApiServer.shared();
        server.reset();
        // answers still on their way to an earlier test's screens arrive now, and what they start
        // is not this test's; the singletons they may have made again over that test's context go after
        runUntil(() -> false, 300);
        // Cleared after the wait above, so the next use builds them over this test's application.
        ReflectionHelpers.setStaticField(AppPrefs.class, "instance", null);
        ReflectionHelpers.setStaticField(DbManager.class, "defaultOrm", null);
        ReflectionHelpers.setStaticField(DbManager.class, "userOrm", null);
        ReflectionHelpers.setStaticField(ActivityStack.class, "instance", null);
        ReflectionHelpers.setStaticField(CameraInfoDao.class, "instance", null);
        ReflectionHelpers.setStaticField(ApiClient.class, "api", null);
        // A stale true left by an earlier test would stop the download dialog from opening.
        ReflectionHelpers.setStaticField(ProgressDownloadDialogActivity.class, "isShowing", false);
        // Drops starts recorded earlier, so follow and next see only this test's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return server;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the window visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts the screen the app asked for last, or returns null when it asked for none. */
    public static Activity next() {
        // Taking the intent removes it, so a second call gets the one started before it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // The intent must name a component; one without a component has no class to start.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a teacher in through the screens from the app's start, picks class 0 and opens home. */
    public static Activity signIn(String mobile) throws Exception {
        return signIn(mobile, 0);
    }

    /** Signs in from the app's start and picks the class at classPosition: the home screen the app opens then. */
    public static Activity signIn(String mobile, int classPosition) throws Exception {
        launch(LauncherActivity.class);
        // follow waits for the launcher to open the login screen.
        return signIn(follow(5000), mobile, "123456", classPosition);
    }

    /**
     * Signs in as the parent and principal apps do (their user type), through the app's own
     * LoginPresenter, and returns the saved user.
     */
    public static User signInAs(String account, int userType) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new LoginPresenter(app).login(account, "123456", false, userType);
        // The user type is checked too, so a user still saved from before does not end the wait.
        waitFor(() -> UserDao.getCurrentUser(app) != null && UserDao.getCurrentUser(app).getUserType() == userType);
        return UserDao.getCurrentUser(app);
    }

    /** Signs in on the login screen given (password remembered), picks class 0 if asked, and opens home. */
    public static Activity signIn(Activity login, String mobile, String pwd) throws Exception {
        return signIn(login, mobile, pwd, 0);
    }

    private static Activity signIn(Activity login, String mobile, String pwd, int classPosition) throws Exception {
        tapLogin(login, mobile, pwd, true);
        Activity next = follow(10000);
        // When the app skips choosing a class, next is already the home screen.
        if (!(next instanceof SelectRoleActivity)) {
            return next;
        }
        shadowOf((ListView) next.findViewById(R.id.lv_role)).performItemClick(classPosition);
        return next();
    }

    /** Signs in, turns down the seeded update the home screen offers, and opens the Me tab. */
    public static Activity meTab(String mobile) throws Exception {
        Activity main = signIn(mobile);
        // The home screen offers the seeded update in a dialog; the negative button turns it down.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        main.findViewById(R.id.rb_me).performClick();
        // Waits until the Me tab has its logout entry in the view tree.
        waitFor(() -> main.findViewById(R.id.tv_logout) != null);
        return main;
    }

    /** Confirms the logout dialog once it shows, and follows the app (through the account screen) to login. */
    public static Activity confirmLogout() throws Exception {
        // The logout must already have been tapped, or getLatestDialog() may be null.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity next = follow(5000);
        // Logout can pass through AccountSkipActivity on its way to login.
        return next instanceof AccountSkipActivity ? follow(5000) : next;
    }

    /** Lets the main looper run, the clock move on, and background work answer, until cond holds. */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        // 15 s of wall time.
        if (!runUntil(cond, 15000)) {
            throw new AssertionError("timed out waiting");
        }
    }

    /** Types the account and password on the login screen, sets remember-password, taps login. */
    public static void tapLogin(Activity login, String mobile, String pwd, boolean remember) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.cb_remember_pwd)).setChecked(remember);
        login.findViewById(R.id.tv_login).performClick();
    }

    /** Waits up to ms for the app to open another screen, and starts it; null when none came. */
    public static Activity follow(long ms) throws Exception {
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, ms);
        return next();
    }

    private static boolean runUntil(Callable<Boolean> cond, long ms) throws Exception {
        // Wall time, because network threads answer in real time rather than on the looper's
        // clock.
        long end = System.currentTimeMillis() + ms;
        // The condition is checked first, so one that already holds returns without running the
        // looper.
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each round moves the looper clock 100 ms and sleeps 20 ms for background threads. A
            // 5000 ms wait can advance the looper up to about 25 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }

    /** True once the image view shows a loaded picture instead of its placeholder. */
    public static boolean loaded(ImageView view, int placeholder) {
        // Drawables from one resource share a constant state, so equality means the placeholder is
        // still shown.
        return view.getDrawable() != null && !view.getDrawable().getConstantState()
                .equals(view.getContext().getDrawable(placeholder).getConstantState());
    }

    /**
     * Waits as waitFor does, meanwhile running each service the app starts the way Android would
     * (Robolectric only records them).
     */
    public static void serveUntil(Callable<Boolean> cond) throws Exception {
        waitFor(() -> {
            // Drains every recorded start in each round. Each service is built, created and given
            // one start with id 0.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
                        .create().startCommand(0, 0);
            }
            return cond.call();
        });
    }

    /** Grants the storage permission, chooses the album in the photo dialog and answers the gallery. */
    public static void pickFromAlbum(Activity activity, String... names) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Item 1 of the latest alert dialog is the album; that dialog must be the photo one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answerGallery(activity, names);
    }

    /** Answers the gallery the app opened last with new PNG pictures, one per name, as a gallery app would. */
    public static void answerGallery(Activity activity, String... names) throws Exception {
        // Taking the gallery intent keeps follow from trying to start it.
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri[] uris = new Uri[names.length];
        for (int i = 0; i < names.length; i++) {
            File file = new File(activity.getCacheDir(), names[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // An 80×60 blank PNG; only the file's existence matters.
                Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris[i] = Uri.fromFile(file);
        }
        // names must not be empty. The first picture is always the data URI.
        Intent data = new Intent().setData(uris[0]);
        if (names.length > 1) {
            // With several pictures all of them, the first included, are also in ClipData, as
            // multi-select galleries send them.
            data.setClipData(ClipData.newRawUri("", uris[0]));
            for (int i = 1; i < uris.length; i++) {
                data.getClipData().addItem(new ClipData.Item(uris[i]));
            }
        }
        // Delivered to the activity's onActivityResult with the gallery's request code.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, data);
    }

    /** Every text shown on the screen, top to bottom. */
    public static String texts(View view) {
        return shows(view, false);
    }

    /** Every text shown, and with images, each image's resource name. */
    public static String shows(View view, boolean images) {
        StringBuilder sb = new StringBuilder();
        // Views not VISIBLE are skipped along with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (images && view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // 0 when the drawable was not made from a resource; it shows as "image".
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            sb.append("[").append(res > 0 ? view.getResources().getResourceEntryName(res) : "image").append("] | ");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint instead.
            sb.append(text.getText().length() > 0 ? text.getText() : text.getHint()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            // Depth-first, so texts come in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(shows(((ViewGroup) view).getChildAt(i), images));
            }
        }
        return sb.toString();
    }
}
