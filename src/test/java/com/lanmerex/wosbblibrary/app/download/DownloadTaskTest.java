/*
 * Follows one DownloadTask from start to failure. Another download is queued first and holds the
 * host's first id, so the returned id must be the task's own. The task is recorded in DownloadDao
 * under the path after the host and opens a progress screen. That screen shows the running state
 * from polling and closes on a failed completion broadcast.
 */
package com.lanmerex.wosbblibrary.app.download;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.db.DownloadDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void progressFollowsTheStartedDownloadFromTheFirstPoll() throws Exception {
        ApiServer server = Screens.reset();
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.getInstance(app).saveLogin("u1", "13800000001", "123456", false);
        DownloadManager host = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // another download already holds the host's first id
        host.enqueue(new DownloadManager.Request(Uri.parse(server.baseUrl() + "files/teacher-1.1.0.apk")));

        // an https address: the download is known by the path after the host
        String url = server.baseUrl().replace("http:", "https:") + "files/clip.mp4";
        long id = new DownloadTask(app).startDownload(url, "clip.mp4", "lanmerex/teacher/video/download/",
                app.getCacheDir() + "/clip.mp4", 105);
        // The returned id must match the DAO row, so a task that took the other download's id
        // would fail here.
        assertEquals(id, DownloadDao.listByRelateUrl("files/clip.mp4", app).get(0).getTaskId());
        Activity progress = Screens.next();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(host).getRequest(id));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        TextView message = (TextView) progress.findViewById(R.id.tv_message);
        // The running state must appear from polling alone, before any completion broadcast is
        // sent.
        Screens.waitFor(() -> "下载中".equals(message.getText().toString()));

        // a failed download closes the progress screen (and ends the polling)
        request.setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper runs the broadcast's handling before the message and the
        // finishing state are read.
        ShadowLooper.idleMainLooper();
        assertEquals("下载失败", message.getText().toString());
        assertTrue(progress.isFinishing());
    }
}
