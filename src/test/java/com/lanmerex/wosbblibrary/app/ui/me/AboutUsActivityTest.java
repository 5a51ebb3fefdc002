/*
 * Checks the about screen reached from the me tab. It first runs the background-image sync service
 * that the home screen started, then checks the version line, that tapping the phone row copies
 * the number to the clipboard, and that the top image loads the theme's icon.
 */
package com.lanmerex.wosbblibrary.app.ui.me;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.config.RoleTheme;
import com.lanmerex.wosbblibrary.app.service.OprationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsVersionServerTextsAndSyncedBackground() throws Exception {
        Screens.reset();
        Activity main = Screens.meTab("13800000001");
        // the background-image sync the home screen asked for, run as Android would run it
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // The queued start intent is handed to a service built by Robolectric, which calls
        // onCreate and onStartCommand as the system would.
        Robolectric.buildService(OprationService.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()).create().startCommand(0, 0);
        main.findViewById(R.id.rl_about).performClick();
        Activity about = Screens.next();
        Screens.waitFor(() -> Screens.texts(about.findViewById(R.id.tv_copyright)).startsWith("Copyright"));
        // Only the first 17 characters are compared: the title, a separator, v1.0(1) and another
        // separator (4 + 3 + 7 + 3).
        assertEquals("关于我们 | v1.0(1) | ", Screens.texts(about.getWindow().getDecorView()).substring(0, 17));
        about.findViewById(R.id.tv_tell).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("028-88886666", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ImageView top = (ImageView) about.findViewById(R.id.iv_top);
        Screens.waitFor(() -> Screens.loaded(top, RoleTheme.getInstance().getLoginTopIcon()));
    }
}
