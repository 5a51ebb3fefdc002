package com.lanmerex.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerex.teacher.ui.LauncherActivity;
import com.lanmerex.wosbblibrary.app.api.ApiClient;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.DbManager;
import com.lanmerex.wosbblibrary.utils.ActivityStack;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
    public static ApiServer reset() {
        ApiServer server = ApiServer.shared();
        server.reset();
        ReflectionHelpers.setStaticField(AppPrefs.class, "instance", null);
        ReflectionHelpers.setStaticField(DbManager.class, "defaultOrm", null);
        ReflectionHelpers.setStaticField(DbManager.class, "userOrm", null);
        ReflectionHelpers.setStaticField(ActivityStack.class, "instance", null);
        ReflectionHelpers.setStaticField(ApiClient.class, "api", null);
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

    /** Signs in from the app's start and picks a class: the home screen the app opens then. */
    public static Activity signIn(String account, int classPosition) throws Exception {
        launch(LauncherActivity.class);
        Activity login = follow(5000);
        ((EditText) login.findViewById(R.id.et_phone)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        Activity select = follow(10000);
        shadowOf((ListView) select.findViewById(R.id.lv_role)).performItemClick(classPosition);
        return next();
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
     * Waits as waitFor does, meanwhile running each service the app starts the way Android would
     * (Robolectric only records them).
     */
    public static void serveUntil(Callable<Boolean> cond) throws Exception {
        waitFor(() -> {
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
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answerGallery(activity, names);
    }

    /** Answers the gallery the app opened last with new PNG pictures, one per name, as a gallery app would. */
    public static void answerGallery(Activity activity, String... names) throws Exception {
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Uri[] uris = new Uri[names.length];
        for (int i = 0; i < names.length; i++) {
            File file = new File(activity.getCacheDir(), names[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris[i] = Uri.fromFile(file);
        }
        Intent data = new Intent().setData(uris[0]);
        if (names.length > 1) {
            data.setClipData(ClipData.newRawUri("", uris[0]));
            for (int i = 1; i < uris.length; i++) {
                data.getClipData().addItem(new ClipData.Item(uris[i]));
            }
        }
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, data);
    }

    /** Every text shown on the screen, top to bottom. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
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
