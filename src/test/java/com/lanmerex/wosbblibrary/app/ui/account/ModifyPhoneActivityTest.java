/*
 * Walks the change-phone flow from the Me tab. It confirms the password, requests a code for the
 * new number and enters the code the fake ApiServer recorded. It then confirms the forced logout
 * and signs in with the new number and the old password.
 */
package com.lanmerex.wosbblibrary.app.ui.account;

import android.app.Activity;
import android.widget.EditText;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.teacher.ui.account.LoginActivity;
import com.lanmerex.teacher.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModifyPhoneActivityTest {

    @Test
    public void newPhoneWithServerCodeForcesLogoutAndSignsIn() throws Exception {
        ApiServer server = Screens.reset();
        Screens.meTab("13800000001").findViewById(R.id.rl_tel).performClick();
        Activity auth = Screens.next();
        assertEquals("13800000001", ((EditText) auth.findViewById(R.id.et_phone)).getText().toString());
        ((EditText) auth.findViewById(R.id.et_pwd)).setText("123456");
        auth.findViewById(R.id.btn_next).performClick();
        // The next screen opens only after the password check; Screens.follow is given 5000 for
        // it.
        Activity phone = Screens.follow(5000);
        ((EditText) phone.findViewById(R.id.et_phone)).setText("13900000009");
        phone.findViewById(R.id.btn_pcode).performClick();
        // The code can only be typed after the server has recorded one for that number, so the
        // wait comes first.
        Screens.waitFor(() -> server.proveCode("13900000009") != null);
        ((EditText) phone.findViewById(R.id.et_pcode)).setText(server.proveCode("13900000009"));
        phone.findViewById(R.id.btn_sure).performClick();
        Activity login = Screens.confirmLogout();
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        // the account changed, so the saved one is gone too
        assertEquals("", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
        assertTrue(Screens.signIn(login, "13900000009", "123456") instanceof MainActivity);
    }
}
