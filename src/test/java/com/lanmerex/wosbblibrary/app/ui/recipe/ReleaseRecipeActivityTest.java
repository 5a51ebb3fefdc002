/*
 * Checks that a recipe draft opened in the editor for a signed-in principal reaches the server
 * with the typed text and without its one unsent picture. The test builds the user and the draft
 * by hand and starts the editor. It removes the picture through the image grid, types the content
 * and taps the bar's right button, then reads what the server stored.
 */
package com.lanmerex.wosbblibrary.app.ui.recipe;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.beans.ReleaseRecipe;
import com.lanmerex.wosbblibrary.app.beans.Resource;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.upload.UploadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReleaseRecipeActivityTest {

    @Test
    public void principalsRecipeReachesServer() throws Exception {
        ApiServer server = Screens.reset();
        // a principal signed in by the principal app, and the recipe its recipe page's "+" builds
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).saveLogin("u5", "13800000005", "123456", true);
        User principal = new User();
        principal.setUserId("u5");
        principal.setUserType(4);
        principal.setOrgId("org1");
        ReleaseRecipe recipe = new ReleaseRecipe();
        recipe.setContent("");
        recipe.setTitle("");
        recipe.setCreateUserId("u5");
        recipe.setOrgId("org1");
        // createTime feeds the task id below, so the id ends in these same milliseconds:
        // buildTaskId(1005, 107, t) gives "1005_107_" followed by t, the format UploadHelperTest
        // checks with other numbers.
        recipe.setCreateTime(System.currentTimeMillis());
        recipe.setRoleType(4);
        recipe.setTaskId(UploadHelper.buildTaskId(1005, 107, recipe.getCreateTime()));
        // the draft's one picture, not uploaded yet, is removed before sending
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        // createNewFile returns false when p.jpg already exists, so the assertion stops the test
        // on a leftover file rather than quietly reusing it.
        assertTrue(file.createNewFile());
        Resource picture = new Resource();
        picture.setLocalPath(file.getPath());
        picture.setLocalThumb(file.getPath());
        picture.setLocalOriginalPath(file.getPath());
        recipe.setResource(new ArrayList<>(Collections.singletonList(picture)));
        ReleaseRecipeActivity.start(Robolectric.setupActivity(Activity.class), principal, recipe, 102);
        Activity editor = Screens.next();
        GridView grid = (GridView) editor.findViewById(R.id.gv_img);
        // Tapping the status view of the item at position 1 takes the picture out, and the grid's
        // count then drops to the single item left.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_status).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        ((EditText) editor.findViewById(R.id.et_content)).setText("周一：米饭、青菜");
        editor.findViewById(R.id.tv_bar_right).performClick();
        // Returns once the server's recipes array holds one entry, so the reads below see the
        // posted recipe.
        Screens.serveUntil(() -> server.data().getJSONArray("recipes").size() == 1);
        JSONObject posted = server.data().getJSONArray("recipes").getJSONObject(0);
        assertEquals("周一：米饭、青菜", posted.getString("content"));
        assertEquals("u5", posted.getString("createUserId"));
        assertEquals("org1", posted.getString("orgId"));
        // An empty resource array shows that the removed picture was not sent with the recipe.
        assertTrue(posted.getJSONArray("resource").isEmpty());
    }
}
