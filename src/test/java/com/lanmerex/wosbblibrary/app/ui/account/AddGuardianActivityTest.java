/*
 * Tests the add-guardian form as the guardian signed in by GuardianManageActivityTest.signIn,
 * against the fake ApiServer it returns. phone() types a number and waits for the account lookup
 * to reshape the form. relationship() picks from the dictionary dialog, and submit() presses the
 * add button and returns the latest toast. One test adds a new guardian from the list screen and
 * hands the result back to it. The other walks the form's checks in order and then a refusal by
 * the server.
 */
package com.lanmerex.wosbblibrary.app.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddGuardianActivityTest {

    private ApiServer server;
    /**
     * The form under test; each test sets it before calling any helper, since every helper reads
     * its views.
     */
    private Activity add;

    @Before
    public void setUp() throws Exception {
        server = GuardianManageActivityTest.signIn();
    }

    private EditText field(int id) {
        return (EditText) add.findViewById(id);
    }

    /** Types a phone and waits for the account check: an existing account locks the name, a new one clears the form. */
    private void phone(String phone, boolean exists) throws Exception {
        // The name is filled first so that a new account's lookup shows up as the name being
        // emptied; if it started empty, that wait would pass at once.
        field(R.id.et_name).setText("x");
        field(R.id.et_phone).setText(phone);
        Screens.waitFor(() -> exists ? !field(R.id.et_name).isEnabled() : field(R.id.et_name).length() == 0);
    }

    /** Picks a relationship from the dictionary list: 0 爸爸, 1 妈妈, 2 爷爷. */
    private void relationship(int item) throws Exception {
        add.findViewById(R.id.tv_relationship).performClick();
        // Waits for the dictionary dialog to exist before clicking an item in it.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private String submit() {
        add.findViewById(R.id.btn_add_guardian).performClick();
        // Returns the latest toast, which may be left over from an earlier submit if this press
        // showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checksAccountsAndRegistersANewGuardian() throws Exception {
        Activity list = GuardianManageActivityTest.open();
        list.findViewById(R.id.btn_add_guardian).performClick();
        add = Screens.next();
        // An existing account fills in the name and gender from the server and locks the password
        // field.
        phone("13800000004", true);
        assertEquals("王妈妈", field(R.id.et_name).getText().toString());
        assertTrue(((RadioButton) add.findViewById(R.id.rb_female)).isChecked());
        assertFalse(field(R.id.et_pwd).isEnabled());

        // Switching to an unknown number clears the form and opens the password field again.
        phone("13900000009", false);
        assertTrue(field(R.id.et_pwd).isEnabled());
        field(R.id.et_name).setText("王爷爷");
        field(R.id.et_pwd).setText("654321");
        relationship(2);
        assertEquals("爷爷", ((TextView) add.findViewById(R.id.tv_relationship)).getText().toString());
        submit();
        Screens.waitFor(add::isFinishing);
        // The add screen's result is passed to the list screen by hand with receiveResult. The
        // list is then expected to reload with three rows, the new one last.
        shadowOf(list).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        Screens.waitFor(() -> GuardianManageActivityTest.rows(list).getChildCount() == 3);
        assertEquals(GuardianManageActivityTest.MAIN + GuardianManageActivityTest.SECOND
                + "王爷爷 | 爷爷 | 副监护人 | 电话：13900000009 | ", Screens.texts(GuardianManageActivityTest.rows(list)));
    }

    @Test
    public void refusesEmptyFieldsAndReopensTheButtonOnAServerError() throws Exception {
        User user = UserDao.getCurrentUser(RuntimeEnvironment.getApplication());
        // Launched directly with the current user as the extra keyed by User's simple name,
        // without the list screen.
        add = Screens.launch(AddGuardianActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddGuardianActivity.class)
                .putExtra(User.class.getSimpleName(), user));
        // The checks run in a fixed order: phone, a name of 2 to 10 characters, password format,
        // then relationship. Each submit reports only the first failure.
        assertEquals("手机号无效", submit());
        phone("13900000009", false);
        assertEquals("姓名需为2到10个字", submit());
        field(R.id.et_name).setText("王爷爷");
        assertEquals("密码格式不正确", submit());
        field(R.id.et_pwd).setText("654321");
        assertEquals("请选择关系", submit());

        // an account already bound to the student: the server refuses, the button opens again
        phone("13800000004", true);
        relationship(1);
        submit();
        Button button = (Button) add.findViewById(R.id.btn_add_guardian);
        Screens.waitFor(button::isEnabled);
        assertEquals("立即添加", button.getText().toString());
        assertFalse(add.isFinishing());
        assertEquals(2, server.data().getJSONArray("guardianships").size());
    }
}
