/*
 * Drives the launcher through Screens and checks where it lands when no password is remembered. It
 * must finish itself and open LoginActivity, first with nothing saved and then with a saved login,
 * whose phone number is expected in the phone field while the password field stays empty.
 */
package com.lanmerex.teacher.ui;

import android.app.Activity;
import android.widget.EditText;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.teacher.ui.account.LoginActivity;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() throws Exception {
        // The first assertion of the test expects an empty phone field, so the test starts from
        // this reset.
        Screens.reset();
    }

    /**
     * Used for both launches in the test. The launcher must be finishing, and the screen it
     * started, waited on for up to 5000, must be LoginActivity.
     */
    private Activity startApp() throws Exception {
        Activity launcher = Screens.launch(LauncherActivity.class);
        Activity login = Screens.follow(5000);
        assertTrue(launcher.isFinishing());
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    @Test
    public void endsOnLoginWithTheSavedAccountIfAny() throws Exception {
        assertEquals("", ((EditText) startApp().findViewById(R.id.et_phone)).getText().toString());
        // The last argument is false, the same value the no-remember test uses, so the password
        // should not come back on the login screen, as the et_pwd check confirms.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).saveLogin("u1", "13800000001", "123456", false);
        Activity login = startApp();
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
    }
}
