/*
 * Runs HeadImageUploader directly on the test thread against the fake ApiServer from
 * Screens.reset, then idles the main looper so the uploader's toast is shown before it is read.
 * The first run has every file already marked uploaded, and checks the success toast and the head
 * path stored on the server. The second run has no files and checks the general failure toast.
 */
package com.lanmerex.wosbblibrary.app.thread;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.beans.ServerParamas;
import com.lanmerex.wosbblibrary.app.beans.Upload;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.upload.UploadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HeadImageUploaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serverParamsAreReadUnderTheClassOrgAndEarlyFailuresToast() throws Exception {
        ApiServer server = Screens.reset();
        AppPrefs.getInstance(app).saveLogin("u1", "13800000001", "123456", true);
        // a teacher whose current class belongs to another org than the user's own
        User teacher = JSON.parseObject("{userId:'u1',userType:2,orgId:'org9',employee:{employeeId:'e1',personId:'p1'},"
                + "classList:[{classId:'c1',orgId:'org1'}]}", User.class);
        // stored as the home screen stores them: under the current class's org
        AppPrefs.getInstance(app).saveServerParams("org1", JSON.parseObject("{id:'rs1'}", ServerParamas.class));
        // Copying the data list into the success list makes the upload look complete before run
        // starts.
        Upload upload = UploadHelper.createUpload(1001, 101, "headImgs/2017-06", Collections.singletonList("/cache/me.jpg"));
        upload.setSucDatas(upload.getDatas());
        new HeadImageUploader(teacher, upload, true, app).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("头像更新成功", ShadowToast.getTextOfLatestToast());
        // The stored path is the ${base}files/ prefix, then the upload folder headImgs/2017-06,
        // then the file name me.jpg.
        assertEquals("${base}files/headImgs/2017-06/me.jpg", server.data().getJSONArray("users").getJSONObject(0).getString("headImg"));

        // no uploaded file: the general failure text, sent before the kind of head is known
        new HeadImageUploader(teacher, UploadHelper.createUpload(1001, 101, "headImgs/2017-06", null), true, app).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
    }
}
