/*
 * Checks how the download-complete broadcast settles the app's download records against the status
 * that the shadowed DownloadManager holds for each one. started() enqueues a request, forces its
 * host status and saves a matching app record marked running. sent() reads back which task ids the
 * app rebroadcast under an action. The single test registers four downloads in different host
 * states and fires one completion broadcast naming only the successful one. It then idles the main
 * looper and expects every record to end up settled.
 */
package com.lanmerex.wosbblibrary.app.receivers;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.db.AppPrefs;
import com.lanmerex.wosbblibrary.app.beans.Download;
import com.lanmerex.wosbblibrary.app.config.AppConstants;
import com.lanmerex.wosbblibrary.app.db.DownloadDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric shadows this service, so enqueue keeps requests in memory and shadowOf(host) can
     * read and change them.
     */
    private final DownloadManager host = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

    /** A download the app started: the host's request and the app's record, as DownloadTask keeps it. */
    private long started(String name, int hostStatus) {
        // The id from enqueue is shared by the host request and the app record; the record's
        // relative URL is the request path without the host.
        long id = host.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/files/" + name)));
        // The host status is forced on the shadow request while the saved record still says
        // running; the test depends on that mismatch being resolved from the host side.
        shadowOf(shadowOf(host).getRequest(id)).setStatus(hostStatus);
        Download d = new Download();
        d.setTaskId(id);
        d.setStatus(DownloadManager.STATUS_RUNNING);
        d.setRelateUrl("files/" + name);
        DownloadDao.saveOrUpdate(d, app);
        return id;
    }

    /**
     * Collects the taskId extra of each broadcast sent with the given action, in send order; an
     * action never sent yields an empty list.
     */
    private List<String> sent(String action) {
        List<String> ids = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) ids.add(i.getStringExtra("taskId"));
        }
        return ids;
    }

    @Test
    public void completionSettlesEveryUnfinishedDownload() throws Exception {
        Screens.reset();
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).saveLogin("u1", "13800000001", "123456", false);
        long done = started("a.mp4", DownloadManager.STATUS_SUCCESSFUL);
        long failed = started("b.mp4", DownloadManager.STATUS_FAILED);
        long paused = started("c.mp4", DownloadManager.STATUS_PAUSED);
        long waiting = started("d.mp4", DownloadManager.STATUS_PENDING);
        // Only the successful id is named here, so the failed, paused and pending records can only
        // be settled from the host's own status.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, done));
        // Drains the main looper so that any work the receiver posted there has run before the
        // checks.
        ShadowLooper.idleMainLooper();

        assertEquals(DownloadManager.STATUS_SUCCESSFUL, DownloadDao.findByTaskId(done, app).getStatus());
        // The paused and pending records, saved as running, are expected to take the host's status
        // rather than be removed.
        assertEquals(DownloadManager.STATUS_PAUSED, DownloadDao.findByTaskId(paused, app).getStatus());
        assertEquals(DownloadManager.STATUS_PENDING, DownloadDao.findByTaskId(waiting, app).getStatus());
        // a failed download is reported, then dropped from the host and the records
        assertNull(DownloadDao.findByTaskId(failed, app));
        assertNull(shadowOf(host).getRequest(failed));
        assertEquals(app.getString(R.string.download_faild), ShadowToast.getTextOfLatestToast());
        // Joining the collected ids must give the bare id, so a duplicate or extra announcement
        // under either action fails the check.
        assertEquals(String.valueOf(done), String.join(",", sent(AppConstants.downloadSuccessAction)));
        assertEquals(String.valueOf(failed), String.join(",", sent(AppConstants.downloadFailedAction)));
    }
}
