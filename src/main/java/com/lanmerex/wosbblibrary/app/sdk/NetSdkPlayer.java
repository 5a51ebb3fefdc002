/*
 * Drives PEMSDK playback for one device channel. start first asks the server for the device's link
 * details through RealLinkEntity, then fills the inherited connection fields, logs in and plays
 * channelId. A nonzero errno instead resets the SDK and reports the code to the error listener.
 * The remaining control methods delegate straight to the wrapped SDK.
 */
package com.lanmerex.wosbblibrary.app.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanmerex.wosbblibrary.app.beans.RealLinkEntity;

/**
 * PEMSDK播放器实现。
 */
public class NetSdkPlayer extends SdkPlayerBase {
    @Override
    public void start() {
        RealLinkEntity realLink = new RealLinkEntity(deviceId);
        realLink.type = "Channel"; // pass type
        // Reuses the shared fetcher, so the host it was first created with and its stored session
        // cookies apply to this request.
        realLink.getContent(HttpClientFetcher.getInstance(null));

        Log.e("samlee", "NetSDKCaller:play");
        int err = realLink.errno;
        if (err == 0) {
            host = realLink.tcsip;
            // tcsport must be numeric; ports above 32767 keep their 16 bits in the short.
            port = (short) Integer.parseInt((realLink.tcsport));
            user = "admin";
            password = "admin";
            deviceName = realLink.devname;

            login();
            sdk.play(deviceName, channelId, false);
        } else {
            // Reset releases and re-initialises the SDK so a later start begins from a fresh
            // state; the exception argument is null because the failure is only an error code.
            this.reset();
            errorForwarder.onError(sdk, err, null);
        }
    }


    @Override
    public void reset() {
        sdk.release();
        sdk.init();
    }

    @Override
    public void init() {
        sdk.init();
    }

    @Override
    public void login() {
        sdk.login(host, port, user, password);
    }

    @Override
    public void logout() {
        sdk.logout();
    }

    @Override
    public void release() {
        sdk.release();
    }

    public void sendPtzCommand() {
        sdk.sendPTZCommand(ptzCommand, ptzSpeed);
    }

    @Override
    public int getNetSpeed() {
        return sdk.getNetSpeed();
    }

    /**
     * Produces no frame data; OP_CAPTRUE tasks get null here.
     */
    public byte[] captureFrame() {
        return null;
    }

    /**
     * Runs from SdkTask's worker thread, so the handler is on the main looper; the start result
     * arrives with tag 0.
     */
    public void restart() {
        reset();
        Handler h = new Handler(Looper.getMainLooper());
        SdkTask task = new SdkTask(h, this, 0);
        task.execute(SdkTask.OP_START);
    }

    @Override
    public void startRecord() {
        sdk.recordStart(recordPath);

    }

    @Override
    public void stopRecord() {
        sdk.recordStop();
    }
}
