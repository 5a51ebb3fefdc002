/*
 * Wraps the stream that FTPClient.storeFile reads from and counts the bytes passing through it, so
 * an upload can report progress. Each read adds its positive count to a running total. Once the
 * total has grown by more than 10 KB since the last report, the listener gets STATUS_PROGRESS with
 * a percent of totalBytes and a speed string, tagged with task, work, file index and file count.
 */
package com.lanmerex.wosbblibrary.app.upload;

import com.lanmerex.wosbblibrary.utils.SpeedMeter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends InputStream {

    private  InputStream source;
    private  UploadListener listener;

    private SpeedMeter speedMeter;


    private  File localFile;
    private  String remoteDir;
    private  String taskId;
    private  int index;
    private  int count;
    private  long bytesRead;
    private  long totalBytes;
    private  long lastReported;
    private int work;
    private boolean closed;

    public ProgressInputStream(InputStream source,File localFile,String remoteDir,String taskId,
                               int work, int index, int count,long totalBytes,UploadListener listener) {

        this.source = source;
        this.bytesRead = 0;
        this.lastReported = 0;
        this.listener = listener;
        this.localFile = localFile;
        this.remoteDir = remoteDir;
        this.taskId = taskId;
        this.index = index;
        this.count = count;
        this.totalBytes = totalBytes;
        this.work = work;

        speedMeter = new SpeedMeter();
        closed = false;
    }

    @Override
    public int read() throws IOException {
        return recordBytes(source.read());
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return recordBytes(source.read(buffer, offset, length));
    }

    @Override
    public void close() throws IOException {
        // super.close() is InputStream's empty close, so the wrapped source stays open and
        // uploadFile closes it. A second close throws "already closed".
        super.close();
        if (closed)
            throw new IOException("already closed");
        closed = true;
    }

    private int recordBytes(int bytesRead) {
        // -1 at end of stream and 0 add nothing, but the report check still runs.
        if (bytesRead > 0)
            this.bytesRead += bytesRead;

        lastReported = reportProgress(this.bytesRead, lastReported);
        return bytesRead;
    }

    private long reportProgress(long bytesRead, long lastReported) {

        // With 8192-byte reads the totals go 8192, 16384, and so on. 16384 - 0 > 10240 reports at
        // the second read. 24576 - 16384 does not report, and 32768 - 16384 reports again.
        if (bytesRead - lastReported > 10 * 1024) {

            int percent = speedMeter.getProgressPercent(totalBytes, bytesRead);
            String speed = speedMeter.formatCurrentSpeed(bytesRead);
            listener.onProgress(FtpUploader.STATUS_PROGRESS, percent, speed,taskId, work, index,
                    count);

            lastReported = bytesRead;
        }
        return lastReported;
    }
}
