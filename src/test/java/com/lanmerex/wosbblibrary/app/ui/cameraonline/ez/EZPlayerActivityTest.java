/*
 * Checks the EZ camera player for a guardian. It opens the second seeded camera with the student
 * and a 10-minute limit, waits for the snapshot row, and then checks zooming and the title bar
 * that taps on the picture show and hide.
 */
package com.lanmerex.wosbblibrary.app.ui.cameraonline.ez;

import android.app.Application;
import android.os.Environment;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.beans.Camera;
import com.lanmerex.wosbblibrary.app.beans.CameraInfo;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.CameraInfoDao;
import com.videogo.widget.CustomTouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EZPlayerActivityTest {

    @Test
    public void guardianWatchesEzCameraAndSnapshotIsSaved() throws Exception {
        ApiServer server = Screens.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        User guardian = Screens.signInAs("13800000003", 3);
        // cam2 (EZ, with its access token) opened as the guardian's camera list opens it
        Camera cam2 = JSON.parseObject(server.data().getJSONArray("cameras").getString(1), Camera.class);
        // This is the same entry point the guardian's camera list uses.
        EZPlayerActivity.startPlayerWithStudent(app, guardian, cam2, guardian.getStudentList().get(0), 10);
        EZPlayerActivity player = (EZPlayerActivity) Screens.next();

        Screens.waitFor(() -> CameraInfoDao.getInstance(app).findByCameraId("cam2") != null);
        CameraInfo snapshot = CameraInfoDao.getInstance(app).findByCameraId("cam2");
        // Type 0 marks the EZ snapshot, unlike the DFWL player's 1, and the file named by
        // getTumbPath must hold data.
        assertEquals(0, snapshot.getType());
        assertTrue(new File(snapshot.getTumbPath()).length() > 0);
        assertEquals(View.GONE, player.findViewById(R.id.tv_loading).getVisibility());
        // playing: the picture may be zoomed
        assertTrue(((CustomTouchListener) ReflectionHelpers.getField(player, "touchListener")).canZoom(2f));
        // a tap on the picture shows the hidden title bar (the camera's name), the next hides it
        View titleBar = player.findViewById(R.id.rl_titlebar);
        assertEquals(View.GONE, titleBar.getVisibility());
        // Each click toggles the title bar: the first shows it with the camera name, and the
        // second hides it again.
        player.findViewById(R.id.realplay_sv).performClick();
        assertEquals("操场 | ", Screens.texts(titleBar));
        player.findViewById(R.id.realplay_sv).performClick();
        assertEquals(View.GONE, titleBar.getVisibility());
    }
}
