package com.lanmerex.wosbblibrary.wedigets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import dorvaza.pem.sdk.PEMVideoView;

/**
 * 视频画面布局: holds a PEMVideoView used only as the drawing surface. The player hands it the
 * picture size and the RGB_565 frames (width*height*2 bytes) it gets from its own PEMSDK, and the
 * view's size and frame listeners draw them, fitted and centred, as they do for the view's own
 * session. setVideoSize and updateFrame are called on the SDK's thread; they only touch the bitmap
 * and the SurfaceHolder.
 */
public class PEMSurfaceLayout extends FrameLayout {
    private PEMVideoView videoView;

    public PEMSurfaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made in code so layouts need only declare this frame. It fills the frame.
        videoView = new PEMVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallback(SurfaceHolder.Callback callback) {
        // Adds a callback; ones added earlier still run.
        videoView.getHolder().addCallback(callback);
    }

    public void setOnClick(View.OnClickListener listener) {
        videoView.setOnClickListener(listener);
    }

    public void setVideoSize(int width, int height) {
        // There is no view session to pass; the size comes from the player's own SDK.
        videoView.mSizeChangedListener.onRectUpdate(null, width, height);
    }

    public void updateFrame(byte[] frame) {
        // The frame must be width*height*2 bytes for the size last given to setVideoSize.
        videoView.mFrameUpdateListener.onFrameUpdate(null, frame);
    }
}
