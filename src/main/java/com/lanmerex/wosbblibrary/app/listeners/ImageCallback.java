package com.lanmerex.wosbblibrary.app.listeners;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图像获取完成回调接口。
 */
public interface ImageCallback {
    /**
     * onViewReady hands over the view; onImageLoaded hands over the bitmap with a message.
     */
    void onViewReady(View v);

    void onImageLoaded(Bitmap b, String msg);
}
