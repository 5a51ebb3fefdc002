/*
 * Opens the picture viewer on two server images at index 1, swipes to the first one and saves it.
 * The toast names the saved file, which must sit in DCIM/lanmerex and decode at the original
 * width.
 */
package com.lanmerex.wosbblibrary.app.ui.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PicViewerActivityTest {

    @Test
    public void swipeToAPictureAndSaveItToTheGallery() throws Exception {
        ApiServer server = Screens.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String advert = server.baseUrl() + "files/advert.png";
        // A bare Activity is launched only to act as the context that starts the viewer.
        PicViewerActivity.start(Screens.launch(Activity.class),
                new ArrayList<>(Arrays.asList(advert, server.baseUrl() + "files/class.png")), 1);
        PicViewerActivity viewer = (PicViewerActivity) Screens.next();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_pic);
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        Screens.waitFor(() -> {
            // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
            // finds page 0 and waits until its image has a drawable.
            Fragment page = viewer.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pic + ":0");
            return page != null && ((ImageView) page.getView().findViewById(R.id.iv_pic)).getDrawable() != null;
        });
        viewer.findViewById(R.id.tv_bar_right).performClick();
        // The toast puts "已保存到" and a space (5 characters) before the path, so substring(5) gives
        // the saved file's path.
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("已保存到 "));
        File saved = new File(toast.substring(5));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "lanmerex"), saved.getParentFile());
        Bitmap original = BitmapFactory.decodeStream(getClass().getResourceAsStream("/server/files/advert.png"));
        Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(saved));
        // Matching widths with the bundled resource shows the picture was saved at full size.
        assertEquals(original.getWidth(), jpeg.getWidth());
    }
}
