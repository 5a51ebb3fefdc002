package com.lanmerex.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerex.wosbblibrary.app.api.ApiClient;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.CameraInfoDao;
import com.lanmerex.wosbblibrary.app.db.DbManager;
import com.lanmerex.wosbblibrary.app.ui.commons.ProgressDownloadDialogActivity;
import com.lanmerex.wosbblibrary.utils.ActivityStack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
    public static ApiServer reset() {
        ApiServer server = ApiServer.shared();
        server.reset();
        ReflectionHelpers.setStaticField(AppPrefs.class, "instance", null);
        ReflectionHelpers.setStaticField(DbManager.class, "defaultOrm", null);
        ReflectionHelpers.setStaticField(DbManager.class, "userOrm", null);
        ReflectionHelpers.setStaticField(ActivityStack.class, "instance", null);
        ReflectionHelpers.setStaticField(CameraInfoDao.class, "instance", null);
        ReflectionHelpers.setStaticField(ApiClient.class, "api", null);
        ReflectionHelpers.setStaticField(ProgressDownloadDialogActivity.class, "isShowing", false);
        return server;
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Starts the screen the app asked for last, or returns null when it asked for none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run, the clock move on, and background work answer, until cond holds. */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        if (!runUntil(cond, 15000)) {
            throw new AssertionError("timed out waiting");
        }
    }

    /** Waits up to ms for the app to open another screen, and starts it; null when none came. */
    public static Activity follow(long ms) throws Exception {
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, ms);
        return next();
    }

    private static boolean runUntil(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }

    /**
     * Signs in from the app's start as a user does: login screen, account and password typed, login
     * tapped, the first class picked. Returns the home screen's intent, not yet started.
     */
    public static Intent signIn(String account, String password) throws Exception {
        launch(com.lanmerex.teacher.ui.LauncherActivity.class);
        Activity login = follow(5000);
        ((TextView) login.findViewById(R.id.et_phone)).setText(account);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        Activity select = follow(10000);
        ListView classes = (ListView) select.findViewById(R.id.lv_role);
        shadowOf(classes).performItemClick(0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Every text shown on the screen, top to bottom. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            sb.append("[").append(res > 0 ? view.getResources().getResourceEntryName(res) : "image").append("] | ");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            sb.append(text.getText().length() > 0 ? text.getText() : text.getHint()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
