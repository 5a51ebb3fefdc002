package com.lanmerex.wosbblibrary.app.sdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanmerex.wosbblibrary.app.beans.RealLinkEntity;

/**
 * PEMSDK播放器实现。
 */
public class NetSdkPlayer extends SdkPlayerBase {
    /**
     * Blocks on an HTTP lookup, so it runs off the main thread via SdkTask; if no fetcher exists
     * yet, one is created with a null host.
     */
    @Override
    public void start() {
        Message m = new Message();
        m.what = SdkTask.OP_RESET;
        RealLinkEntity realLink = new RealLinkEntity(deviceId);
        realLink.type = "Channel"; // pass type
        realLink.getContent(HttpClientFetcher.getInstance(null));

        Log.e("samlee", "NetSDKCaller:play");
        int err = realLink.errno;
        if (err == 0) {
            host = realLink.tcsip;
            // tcsport must parse as a short; non-numeric text or values above 32767 throw
            // NumberFormatException.
            port = Short.parseShort((realLink.tcsport));
            user = "admin";
            password = "admin";
            deviceName = realLink.devname;

            login();
            sdk.play(deviceName, channelId, false);
        } else {
            // On a lookup error the SDK is reset and the error code forwarded with a null
            // exception.
            this.reset();
            errorForwarder.onError(sdk, err, null);
        }
    }


    @Override
    public void reset() {
        // Reset is release followed by init, leaving the SDK ready but logged out.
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

    public byte[] captureFrame() {
        return null;
    }

    /**
     * new Handler() needs a Looper on the calling thread; the start result arrives with tag 0.
     */
    public void restart() {
        reset();
        Handler h = new Handler();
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
