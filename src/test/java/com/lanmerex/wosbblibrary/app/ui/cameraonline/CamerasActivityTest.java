/*
 * Drives the teacher app from sign-in to the online camera screen and checks that the bar's
 * right-hand button switches between a grid and a list of the same cameras, storing the chosen
 * layout in AppPrefs (1 for the grid, 2 for the list).
 */
package com.lanmerex.wosbblibrary.app.ui.cameraonline;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CamerasActivityTest {

    @Test
    public void teacherOpensCamerasFromHomeMenuAndSwitchesLayout() throws Exception {
        Screens.reset();
        Activity main = Screens.signIn("13800000001");
        // The home menu fills in asynchronously, so the test waits until the grid exists and holds
        // four items before clicking item 1.
        Screens.waitFor(() -> main.findViewById(R.id.gv_home) != null
                && ((GridView) main.findViewById(R.id.gv_home)).getAdapter().getCount() == 4);
        GridView menu = (GridView) main.findViewById(R.id.gv_home);
        shadowOf(menu).performItemClick(1);

        // the seeded cameras of the teacher's kindergarten, in the grid
        Activity cameras = Screens.next();
        GridView grid = (GridView) cameras.findViewById(R.id.gridView);
        ListView list = (ListView) cameras.findViewById(R.id.listView);
        // populateItems can build child views only once the adapter reports both seeded cameras;
        // texts joins the window's visible strings, title first, each followed by " | ".
        Screens.waitFor(() -> grid.getAdapter().getCount() == 2);
        shadowOf(grid).populateItems();
        assertEquals("在线视频 | 大一班教室 | 操场 | ", Screens.texts(cameras.getWindow().getDecorView()));

        View layoutSwitch = cameras.findViewById(R.id.iv_bar_right);
        layoutSwitch.performClick();
        shadowOf(list).populateItems();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("大一班教室 | 操场 | ", Screens.texts(list));
        assertEquals(2, AppPrefs.getInstance(cameras).getCamerasLayout(0));
        layoutSwitch.performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(1, AppPrefs.getInstance(cameras).getCamerasLayout(0));
    }
}
