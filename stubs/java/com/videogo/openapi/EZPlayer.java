package com.videogo.openapi;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.exception.BaseException;
import com.videogo.widget.CustomRect;

/**
 * A plain stand-in of the EZ cloud camera SDK's player: startRealPlay reports success (message
 * 102, MSG_REALPLAY_PLAY_SUCCESS) to the handler it was given, and capturePicture returns a small
 * black picture while playing.
 */
public class EZPlayer {
    private Handler handler;
    private boolean playing;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder holder) {
    }

    public void startRealPlay() {
        playing = true;
        // Success comes at once and never fails; the SDK reports later.
        handler.sendEmptyMessage(102);
    }

    public void stopRealPlay() {
        playing = false;
    }

    public Bitmap capturePicture() {
        return playing ? Bitmap.createBitmap(160, 90, Bitmap.Config.RGB_565) : null;
    }

    public void setVideoLevel(EZConstants.EZVideoLevel level) throws BaseException {
    }

    public void setDisplayRegion(boolean enable, CustomRect original, CustomRect current) throws BaseException {
    }
}
