package com.videogo.openapi;

import android.content.Context;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

/**
 * A plain stand-in of the EZ cloud camera SDK's entry point: it takes the access token and hands
 * out players that play nothing but report as the SDK does (see EZPlayer).
 */
public class EZOpenSDK {
    private static final EZOpenSDK instance = new EZOpenSDK();

    public static EZOpenSDK getInstance() {
        return instance;
    }

    /**
     * Ignored here; the real SDK sends this token with its server calls.
     */
    public void setAccessToken(String accessToken) {
    }

    public EZPlayer createPlayer(Context context, String cameraId) {
        return new EZPlayer();
    }

    public EZPlayer createPlayerWithUrl(Context context, String url) {
        return new EZPlayer();
    }

    /** Frees the player: it stops and reports to no handler any more. */
    public void releasePlayer(EZPlayer player) {
        player.stopRealPlay();
        player.setHandler(null);
    }

    /** A device with neither PTZ nor optical zoom. */
    public EZDeviceInfo getDeviceInfoBySerial(String serial) throws BaseException {
        return new EZDeviceInfo();
    }
}
