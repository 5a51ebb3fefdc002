/*
 * Covers password reset by SMS code. One test signs in once without remembering the password,
 * opens the reset screen from login and requests a code. It reads the code from the server with
 * proveCode, sets a new password, then checks that the old password is refused with the server's
 * message and the new one is accepted. The other test submits a made-up code and expects a toast
 * while the screen stays open.
 */
package com.lanmerex.teacher.ui.account;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.teacher.ui.LauncherActivity;
import com.lanmerex.wosbblibrary.app.ui.account.ForgetPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    /**
     * Kept from setUp so the test can read the code the server issued for a phone.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.reset();
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void resetPasswordWithSmsCodeThenSignInWithIt() throws Exception {
        // an earlier sign-in on this phone, password not remembered: its user stays stored
        Screens.launch(LauncherActivity.class);
        Screens.tapLogin(Screens.follow(5000), "13800000001", "123456", false);
        assertTrue(Screens.follow(10000) instanceof SelectRoleActivity);
        Screens.launch(LauncherActivity.class);
        Activity login = Screens.follow(5000);
        login.findViewById(R.id.tv_forget_pwd).performClick();
        final Activity forget = Screens.next();
        assertTrue(forget instanceof ForgetPasswordActivity);

        type(forget, R.id.et_phone, "13800000001");
        final Button pcode = (Button) forget.findViewById(R.id.btn_pcode);
        pcode.performClick();
        // The request counts as done once the button text ends with the seconds string, which
        // shows a countdown has begun. Only after that is the server's code read below.
        Screens.waitFor(() -> pcode.getText().toString().endsWith(forget.getString(R.string.seconds)));

        type(forget, R.id.et_pcode, server.proveCode("13800000001"));
        type(forget, R.id.et_new_pwd, "654321");
        type(forget, R.id.et_new_pwd2, "654321");
        forget.findViewById(R.id.btn_sure).performClick();
        // The reset screen finishes itself on success. The login screen opened before it is still
        // live, and the test types into it below.
        Screens.waitFor(forget::isFinishing);

        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_pwd, "123456");
        login.findViewById(R.id.tv_login).performClick();
        // The old password must now be refused, with the server's message shown exactly as sent.
        Screens.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_pwd, "654321");
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(Screens.follow(10000) instanceof SelectRoleActivity);
    }

    @Test
    public void wrongCodeIsRefusedByTheServer() throws Exception {
        Activity forget = Screens.launch(ForgetPasswordActivity.class);
        type(forget, R.id.et_phone, "13800000001");
        type(forget, R.id.et_pcode, "000000");
        type(forget, R.id.et_new_pwd, "654321");
        type(forget, R.id.et_new_pwd2, "654321");
        forget.findViewById(R.id.btn_sure).performClick();
        // Any toast will do here. The real check is that the screen did not finish on the refusal.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(!forget.isFinishing());
    }
}
