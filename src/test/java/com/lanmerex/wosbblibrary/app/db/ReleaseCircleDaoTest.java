/*
 * Checks that ReleaseCircleDao.buildResources drops an image it cannot copy and goes on with the
 * rest. The first path has no extension; the second is an empty file in the cache dir. Only the
 * second becomes a Resource, keeping its original path, its thumbnail path and the id of the given
 * server params.
 */
package com.lanmerex.wosbblibrary.app.db;

import com.jph.takephoto.model.TImage;
import com.lanmerex.wosbblibrary.app.beans.Resource;
import com.lanmerex.wosbblibrary.app.beans.ServerParamas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReleaseCircleDaoTest {

    @Test
    public void aPictureThatCannotBeCopiedIsSkippedAndTheNextKept() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.jpg");
        // An empty file is enough, since the test needs the path to exist but not any picture
        // content.
        new FileOutputStream(picture).close();
        ServerParamas params = new ServerParamas();
        params.setId("rs1");
        // a path without extension cannot be copied into the cache
        List<Resource> resources = ReleaseCircleDao.buildResources(params, Arrays.asList(
                new TImage("/gallery/a", null), new TImage(picture.getPath(), "/cache/b_s.jpg")), RuntimeEnvironment.getApplication());
        assertEquals(1, resources.size());
        assertEquals(picture.getPath(), resources.get(0).getLocalOriginalPath());
        assertEquals("/cache/b_s.jpg", resources.get(0).getLocalThumb());
        assertEquals("rs1", resources.get(0).getResourceServerId());
    }
}
