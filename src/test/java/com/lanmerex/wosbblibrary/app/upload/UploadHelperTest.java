/*
 * Checks the task id format and the monthly remote folders. buildTaskId(1005, 103, 1497000000000)
 * joins its parts with underscores, and createUpload stamps a 13-digit current time into its id.
 * Each FTP folder is its name plus the current month as yyyy-MM.
 */
package com.lanmerex.wosbblibrary.app.upload;

import com.lanmerex.wosbblibrary.app.beans.Upload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {

    @Test
    public void taskIdsAndMonthlyFtpFolders() {
        assertEquals("1005_103_1497000000000", UploadHelper.buildTaskId(1005, 103, 1497000000000L));
        Upload head = UploadHelper.createUpload(1001, 101, FtpUploader.getHeadImgPath(), null);
        assertTrue(head.getTaskId(), head.getTaskId().matches("1001_101_\\d{13}"));
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        assertEquals("headImgs/" + month, head.getRemotePath());
        assertEquals("circle/" + month, FtpUploader.getCirclePath());
        assertEquals("recipe/" + month, FtpUploader.getRecipePath());
    }
}
