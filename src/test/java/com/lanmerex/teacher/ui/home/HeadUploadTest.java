/*
 * Uploads two head images end to end. The first is the current class's logo from RoleActivity,
 * where the first pick needs the storage permission. The second is the user's own head from the Me
 * tab. Each upload is followed until the success toast, then the file is checked under the
 * server's FTP home and the server data is checked to hold the same path prefixed with
 * ${base}files/.
 */
package com.lanmerex.teacher.ui.home;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.ClassDao;
import com.lanmerex.wosbblibrary.app.db.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeadUploadTest {

    @Test
    public void classLogoAndOwnHeadGoToFtpAndServer() throws Exception {
        ApiServer server = Screens.reset();
        MainActivity main = (MainActivity) Screens.signIn("13800000001", 0);
        // The uploads need org1's server params, which arrive after sign-in, so the test waits for
        // them first.
        Screens.waitFor(() -> AppPrefs.getInstance(main).getServerParams("org1") != null);
        main.findViewById(R.id.iv_head).performClick();
        RoleActivity role = (RoleActivity) Screens.next();
        role.findViewById(R.id.rl_head).performClick();
        // Picks item 1 of the dialog; this is the pick that leads to the permission request
        // checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // the first pick asks for the storage permission and goes on once it is granted
        PermissionsRequest asked = shadowOf(role).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Robolectric does not answer permission requests by itself. The test records the grant
        // and calls onRequestPermissionsResult by hand with the request's own code and
        // permissions.
        role.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.answerGallery(role, "logo.png");
        Screens.serveUntil(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        String logo = ClassDao.getCurrentClass(role, UserDao.getCurrentUser(role)).getLogo();
        // The class logo is stored as a path relative to the FTP home, and the server keeps it as
        // ${base}files/ followed by that path.
        assertTrue(logo, new File(server.ftpHome(), logo).isFile());
        assertEquals("${base}files/" + logo, server.data().getJSONArray("classes").getJSONObject(0).getString("logo"));

        // Cleared so that the second wait cannot be met by the toast left from the first upload.
        ShadowToast.reset();
        main.findViewById(R.id.rb_me).performClick();
        // Idling the main looper lets the tab switch finish before the Me page's head row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_head).performClick();
        Screens.pickFromAlbum(main, "me.png");
        Screens.serveUntil(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        // the server answers the stored head's address; the Me tab is given the user saved with it
        User user = UserDao.getCurrentUser(main);
        // headImg is a full address. Stripping baseUrl and files/ leaves the path under the FTP
        // home; for example, baseUrl followed by files/headImgs/x.png gives headImgs/x.png.
        String path = user.getEmployee().getHeadImg().substring(server.baseUrl().length() + "files/".length());
        assertTrue(path, path.startsWith("headImgs/") && new File(server.ftpHome(), path).isFile());
        assertEquals("${base}files/" + path, server.data().getJSONArray("users").getJSONObject(0).getString("headImg"));
    }
}
