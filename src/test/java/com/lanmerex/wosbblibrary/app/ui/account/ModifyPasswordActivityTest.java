/*
 * Tests the change-password screen, which is opened from the Me tab of the user that Screens.meTab
 * signs in. submit() fills the three fields and presses the button. A valid change is expected to
 * force logout and to let the new password sign in. Invalid input is expected to toast the first
 * check that fails.
 */
package com.lanmerex.wosbblibrary.app.ui.account;

import android.app.Activity;
import android.widget.EditText;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.teacher.ui.account.LoginActivity;
import com.lanmerex.teacher.ui.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    private Activity screen;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        // setUp opens the screen the way a user would, so each test starts with it open.
        Screens.meTab("13800000001").findViewById(R.id.rl_repwd).performClick();
        screen = Screens.next();
    }

    private void submit(String oldPwd, String newPwd, String confirm) {
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(oldPwd);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(newPwd);
        ((EditText) screen.findViewById(R.id.et_new_pwd2)).setText(confirm);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void changedPasswordForcesLogoutAndThenSignsIn() throws Exception {
        submit("123456", "654321", "654321");
        Activity login = Screens.confirmLogout();
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        assertTrue(Screens.signIn(login, "13800000001", "654321") instanceof MainActivity);
    }

    @Test
    public void fieldsAreCheckedInOrder() {
        submit("", "654321", "654321");
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        // Five characters fail the format check once the old password is given.
        submit("123456", "65432", "65432");
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
        submit("123456", "654321", "");
        assertEquals("请确认新密码", ShadowToast.getTextOfLatestToast());
        // The mismatch is checked last, only after both new fields are filled.
        submit("123456", "654321", "654322");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
    }
}
