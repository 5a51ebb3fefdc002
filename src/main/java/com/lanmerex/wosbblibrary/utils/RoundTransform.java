/*
 * Picasso calls transform on each loaded bitmap. A new ARGB_8888 bitmap of the same size is
 * painted with a rounded rectangle whose fill comes from the source through a shader, so
 * everything outside the shape stays transparent.
 */
package com.lanmerex.wosbblibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso 圆角变换：四周留 margin，圆角半径 radius，半径不小于边长一半（如 1000）时为圆形；原图被回收
 */
public class RoundTransform implements Transformation {
    private final int radius;
    private final int margin;

    public RoundTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The margin is cut from every side: with a 200 × 200 source and margin 10, the shape
        // spans 10 to 190 on both axes.
        RectF rect = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);
        // 半径超过边长一半时按一半画
        new Canvas(output).drawRoundRect(rect, radius, radius, paint);
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso caches results under this key, so it holds both parameters; two instances with
        // equal values share cached bitmaps.
        return "round(radius=" + radius + ", margin=" + margin + ")";
    }
}
