/*
 * Tests sign-in through LauncherActivity and LoginActivity. A remembered sign-in sets push alias
 * and tags, picks a class, and is followed by an automatic sign-in straight to MainActivity on the
 * next start. Without remembering, no password is stored. Empty fields are refused on the screen
 * with focus moved to them. A bad saved password falls back to login with a toast. A wrong
 * password shows the server's message and stays on login.
 */
package com.lanmerex.teacher.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.teacher.ui.LauncherActivity;
import com.lanmerex.teacher.ui.home.MainActivity;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.ClassDao;
import com.lanmerex.wosbblibrary.app.db.UserDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    /**
     * Each test starts from the launcher, which here opens the login screen within 5000.
     */
    private Activity loginScreen() throws Exception {
        Screens.launch(LauncherActivity.class);
        return Screens.follow(5000);
    }

    @Test
    public void teacherSignsInPicksClassAndIsRemembered() throws Exception {
        Screens.tapLogin(loginScreen(), "13800000001", "123456", true);
        Activity select = Screens.follow(10000);
        assertTrue(select instanceof SelectRoleActivity);
        // Alias and tags come from the signed-in account: alias e1 and tags for org1 and both
        // classes. The tags are compared as a set, so their order does not matter.
        assertEquals("e1", JPushInterface.getAlias());
        assertEquals(new HashSet<>(Arrays.asList("org1", "c1", "c2")), JPushInterface.getTags());
        ListView classes = (ListView) select.findViewById(R.id.lv_role);
        // This teacher has two classes, one row each. Clicking position 1 picks the second class,
        // c2.
        assertEquals(2, classes.getAdapter().getCount());
        shadowOf(classes).performItemClick(1);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is started with extraLauncherType 1. The pick is stored, so ClassDao then
        // gives c2 as the current user's class.
        assertEquals(1, main.getIntExtra("extraLauncherType", 0));
        User user = UserDao.getCurrentUser(select);
        assertEquals("c2", ClassDao.getCurrentClass(select, user).getClassId());

        // the next start signs in by itself and goes straight home
        Screens.launch(LauncherActivity.class);
        // Remember was true, so this launch should sign in without input and reach MainActivity
        // within 10000.
        Activity next = Screens.follow(10000);
        assertTrue(String.valueOf(next), next instanceof MainActivity);
    }

    @Test
    public void withoutRememberThePasswordIsNotStored() throws Exception {
        Screens.tapLogin(loginScreen(), "13800000001", "123456", false);
        assertTrue(Screens.follow(10000) instanceof SelectRoleActivity);
        // Without remember, the stored password is the empty string.
        assertEquals("", AppPrefs.getInstance(RuntimeEnvironment.getApplication()).getPassword());
    }

    @Test
    public void emptyAccountOrPasswordIsRefused() throws Exception {
        Activity login = loginScreen();
        Screens.tapLogin(login, "", "123456", false);
        assertEquals(login.getString(R.string.invalid_account), ShadowToast.getTextOfLatestToast());
        // The empty field takes focus. The password case below checks the same for et_pwd.
        assertTrue(login.findViewById(R.id.et_phone).hasFocus());
        Screens.tapLogin(login, "13800000001", "", false);
        assertEquals(login.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.et_pwd).hasFocus());
        // A null from follow means no screen was started within 1000, so neither refusal left the
        // login screen.
        assertEquals(null, Screens.follow(1000));
    }

    @Test
    public void failedAutoLoginFallsBackToLogin() throws Exception {
        // Remember is true but the saved password is wrong, so the launcher tries to sign in by
        // itself, is refused, and must fall back to login.
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).saveLogin("u1", "13800000001", "old", true);
        Activity launcher = Screens.launch(LauncherActivity.class);
        Activity login = Screens.follow(10000);
        assertTrue(login instanceof LoginActivity);
        assertEquals(launcher.getString(R.string.auto_login_faild), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        Activity login = loginScreen();
        Screens.tapLogin(login, "13800000001", "000000", false);
        Screens.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A server refusal also starts no other screen.
        assertEquals(null, Screens.follow(1000));
    }
}
