/*
 * Base for PEMSDK-backed players: holds connection, PTZ and recording settings as public fields
 * that subclasses read when they log in, move or record, and owns one PEMSDK instance. The
 * constructor registers five forwarding listeners on the SDK once. Each forwarder passes events on
 * only when its matching listener field is set, so callers can swap or clear listeners at any time
 * without touching the SDK. retryCount is kept per player for SdkTask, which reads getLastError
 * after every operation to decide on retries.
 */
package com.lanmerex.wosbblibrary.app.sdk;

import dorvaza.pem.sdk.PEMSDK;
import dorvaza.pem.sdk.PEMSDK.OnCompletionListener;
import dorvaza.pem.sdk.PEMSDK.OnErrorListener;
import dorvaza.pem.sdk.PEMSDK.OnFrameUpdateListener;
import dorvaza.pem.sdk.PEMSDK.OnPreparedListener;
import dorvaza.pem.sdk.PEMSDK.OnVideoSizeChangedListener;
import dorvaza.pem.sdk.PEMSDK.PTZCommand;

/**
 * 播放器基础能力抽象类。
 * 提供基本的播放控制能力，比如开始、停止等。
 */
public abstract class SdkPlayerBase {
    public String host;

    /**
     * NetSdkPlayer narrows the parsed port text into this short.
     */
    public short port;
    public String user;
    public String password;
    public String deviceName;
    public String deviceId;
    public String channelId;
    /**
     * ptzCommand and ptzSpeed are read by sendPtzCommand, so set both before requesting a PTZ
     * move.
     */
    public PTZCommand ptzCommand;
    public int ptzSpeed;
    /**
     * Read by startRecord as the destination passed to the SDK.
     */
    public String recordPath;
    public boolean connected = false;
    protected PEMSDK sdk;
    /**
     * Counts retries of the current failing operation; SdkTask raises it on each retry and resets
     * it to 0 when it reports a result.
     */
    private int retryCount = 0;

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public SdkPlayerBase() {
        // Instance field initializers run before this constructor body, so every forwarder is
        // non-null when registered here.
        sdk = new PEMSDK();
        sdk.setOnCompletionListener(completionForwarder);
        sdk.setOnErrorListener(errorForwarder);
        sdk.setOnFrameUpdateListener(frameForwarder);
        sdk.setOnPreparedListener(preparedForwarder);
        sdk.setOnVideoSizeChangedListener(sizeChangedForwarder);

        // The SDK is initialised on construction; NetSdkPlayer.init and reset call init again
        // later.
        sdk.init();
    }

    public int getTotalBytes() {
        return sdk.getTotalBytes();
    }

    /**
     * Targets of the forwarders; each may stay null, in which case that event is dropped.
     */
    private OnFrameUpdateListener frameListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private OnVideoSizeChangedListener sizeChangedListener;

    public void setFrameListener(OnFrameUpdateListener frameListener) {
        this.frameListener = frameListener;
    }

    public void setCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setSizeChangedListener(OnVideoSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    public OnVideoSizeChangedListener getSizeChangedListener() {
        return sizeChangedListener;
    }

    protected OnFrameUpdateListener frameForwarder = new OnFrameUpdateListener() {
        @Override
        public void onFrameUpdate(PEMSDK player, byte[] frameData) {
            if (frameListener != null) {
                frameListener.onFrameUpdate(player, frameData);
            }
        }
    };
    protected OnCompletionListener completionForwarder = new OnCompletionListener() {
        @Override
        public void onCompletion(PEMSDK player) {
            if (completionListener != null) {
                completionListener.onCompletion(player);
            }
        }
    };
    protected OnErrorListener errorForwarder = new OnErrorListener() {
        @Override
        public void onError(PEMSDK player, int errorCode, Exception e) {
            if (errorListener != null) {
                errorListener.onError(player, errorCode, e);
            }
        }
    };
    protected OnPreparedListener preparedForwarder = new OnPreparedListener() {
        @Override
        public void onPrepared(PEMSDK player) {
            if (preparedListener != null) {
                preparedListener.onPrepared(player);
            }
        }
    };
    protected OnVideoSizeChangedListener sizeChangedForwarder = new OnVideoSizeChangedListener() {
        @Override
        public void onRectUpdate(PEMSDK player, int width, int height) {
            if (sizeChangedListener != null) {
                sizeChangedListener.onRectUpdate(player, width, height);
            }
        }
    };

    public abstract int getNetSpeed();

    public abstract byte[] captureFrame();

    public abstract void login();

    public abstract void reset();

    public abstract void start();

    public abstract void restart();

    public abstract void logout();

    public abstract void release();

    public abstract void init();

    public abstract void sendPtzCommand();

    /**
     * SdkTask returns this after every operation, and its retry logic treats 0 as success.
     */
    public int getLastError() {
        return sdk.getLastError();
    }

    public abstract void startRecord();

    public abstract void stopRecord();
}
