/*
 * Tests the guardian list screen against the fake ApiServer, and lends AddGuardianActivityTest its
 * static signIn, open and rows helpers and the MAIN and SECOND row texts. open() starts the list
 * from a fragment hosted in a plain FragmentActivity and waits until rows have loaded. choose()
 * taps a row and picks from its menu. The tests make the second guardian main, which ends the
 * screen with RESULT_OK, and remove the second guardian.
 */
package com.lanmerex.wosbblibrary.app.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.R;
import com.lanmerex.wosbblibrary.app.db.UserDao;
import com.lanmerex.wosbblibrary.wedigets.PromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuardianManageActivityTest {

    /**
     * Expected texts of the two rows the fake server starts with, main guardian first, in the " |
     * "-joined form that Screens.texts returns.
     */
    static final String MAIN = "王爸爸 | 爸爸 | 主监护人 | 电话：13800000003 | ";
    static final String SECOND = "王妈妈 | 妈妈 | 副监护人 | 电话：13800000004 | ";

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = signIn();
    }

    /** Fresh data, and guardian 13800000003 signed in as the parent app signs in (user type 3). */
    static ApiServer signIn() throws Exception {
        ApiServer server = Screens.reset();
        Screens.signInAs("13800000003", 3);
        return server;
    }

    /** Opens the list from a fragment of the parent app's home with the saved user, as its Me tab does. */
    static Activity open() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment me = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(me, "me").commit();
        // Runs the add transaction at once so the fragment is attached before start uses it.
        host.getSupportFragmentManager().executePendingTransactions();
        GuardianManageActivity.start(me, UserDao.getCurrentUser(host), 100);
        Activity list = Screens.next();
        // Rows come from a server call, so the list is returned only once at least one row exists.
        Screens.waitFor(() -> rows(list).getChildCount() > 0);
        return list;
    }

    static ViewGroup rows(Activity list) {
        return (ViewGroup) list.findViewById(R.id.ll_container);
    }

    /** Taps a guardian's row and picks an entry of its menu: 0 make main, 1 remove. */
    private void choose(Activity list, int row, int item) {
        rows(list).getChildAt(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void makesAnotherGuardianMain() throws Exception {
        Activity list = open();
        assertEquals(MAIN + SECOND, Screens.texts(rows(list)));
        // Tapping row 0, the main guardian, opens no dialog.
        rows(list).getChildAt(0).performClick();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        choose(list, 1, 0);
        // Making a guardian main first asks for confirmation in a PromptDialog.
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof PromptDialog);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(list::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The signed-in guardian's stored student link now carries connectType "2", and the
        // reloaded list shows them as the secondary guardian.
        assertEquals("2", UserDao.getCurrentUser(list).getStudentList().get(0).getConnectType());
        assertEquals("王爸爸 | 爸爸 | 副监护人 | 电话：13800000003 | 王妈妈 | 妈妈 | 主监护人 | 电话：13800000004 | ",
                Screens.texts(rows(open())));
    }

    @Test
    public void removesAGuardian() throws Exception {
        Activity list = open();
        choose(list, 1, 1);
        // Removal asks for no confirmation: the list drops to one row and the server keeps one
        // guardianship.
        Screens.waitFor(() -> rows(list).getChildCount() == 1);
        assertEquals(MAIN, Screens.texts(rows(list)));
        assertEquals(1, server.data().getJSONArray("guardianships").size());
    }
}
