/*
 * Simulates an account that the server stops knowing while the user is signed in. After sign-in
 * the first entry of the server's users array is deleted and a password change is submitted. The
 * reply must raise an alert whose positive button leads to AccountSkipActivity with the stored
 * password cleared, and that screen must then move on to LoginActivity.
 */
package com.lanmerex.teacher.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.ui.account.AccountSkipActivity;
import com.lanmerex.wosbblibrary.app.ui.account.ModifyPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: the server no longer knows the account (flag 3) on a signed-in call. */
@RunWith(RobolectricTestRunner.class)
public class AccountInvalidTest {

    @Test
    public void flag3LeadsThroughAccountScreenToLogin() throws Exception {
        ApiServer server = Screens.reset();
        User user = Screens.signInAs("13800000001", 2);
        // Removes the signed-in user from the server data, so the next signed-in call, the
        // password change, is made for an account the server no longer has.
        server.data().getJSONArray("users").remove(0);

        // The user is put in the intent under the key given by User's simple class name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPasswordActivity.class)
                .putExtra(User.class.getSimpleName(), user);
        Activity modify = Screens.launch(ModifyPasswordActivity.class, intent);
        ((EditText) modify.findViewById(R.id.et_old_pwd)).setText("123456");
        ((EditText) modify.findViewById(R.id.et_new_pwd)).setText("654321");
        ((EditText) modify.findViewById(R.id.et_new_pwd2)).setText("654321");
        modify.findViewById(R.id.btn_submit).performClick();
        // The refusal arrives later, so the test waits until an alert dialog exists before reading
        // it.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity skip = Screens.follow(2000);
        assertTrue(String.valueOf(skip), skip instanceof AccountSkipActivity);
        // The password must already be empty while AccountSkipActivity is showing, before it hands
        // over to login.
        assertEquals("", com.lanmerex.wosbblibrary.app.db.AppPrefs.getInstance(skip).getPassword());
        assertTrue(Screens.follow(5000) instanceof LoginActivity);
    }
}
