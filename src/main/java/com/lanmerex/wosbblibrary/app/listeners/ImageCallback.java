package com.lanmerex.wosbblibrary.app.listeners;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图像获取完成回调接口。
 */
public interface ImageCallback {
    /**
     * onImageClick hands over the tapped view; onImageLoaded hands over the bitmap with its path.
     */
    void onImageClick(View v);

    void onImageLoaded(Bitmap b, String path);
}
