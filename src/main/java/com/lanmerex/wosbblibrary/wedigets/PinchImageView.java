/*
 * Image view that the user can zoom with two fingers and drag with one, through a Matrix that
 * starts as the FIT_CENTER matrix on the first touch. Its scale is kept between that fitted scale
 * and four times it. After every change the image is clamped so it leaves no gap when larger than
 * the view and stays centred when smaller. Setting a new drawable returns to FIT_CENTER, so the
 * next touch seeds the matrix again. While the image is not zoomed and only one finger is down,
 * the parent may take the touches.
 */
package com.lanmerex.wosbblibrary.wedigets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放（1 到 4 倍）和拖动的图片；单击照常触发 onClick。未放大时把横向滑动留给外层 ViewPager
 */
public class PinchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    /**
     * A reused buffer for reading the matrix in getScale.
     */
    private final float[] values = new float[9];
    /** 图片刚好完整显示时的缩放 */
    private float fitScale;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // Clamps the scale to [fitScale, 4·fitScale]. With fitScale 0.5, scale 1.8 and
                // factor 1.25, the target of 2.25 becomes 2.0, and the matrix is scaled by 2.0/1.8
                // about the focus point.
                float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The scroll distances are the previous position minus the current one. Negating
                // them moves the image with the finger.
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    /** 换图后回到完整显示 */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Leaving MATRIX mode makes onTouchEvent copy the fitted matrix and fitScale again.
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Runs only on the first touch after a new image.
        if (getScaleType() != ScaleType.MATRIX) {
            // 从 FIT_CENTER 算好的矩阵开始
            matrix.set(getImageMatrix());
            fitScale = getScale();
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Lets the parent, such as a ViewPager, intercept only when the image is within 1% of the
        // fitted scale and one pointer is down.
        getParent().requestDisallowInterceptTouchEvent(getScale() > fitScale * 1.01f || event.getPointerCount() > 1);
        // Takes every touch. Clicks arrive through onSingleTapUp.
        return true;
    }

    private float getScale() {
        matrix.getValues(values);
        // Scaling is always uniform, so the x scale stands for both axes.
        return values[Matrix.MSCALE_X];
    }

    /** 图片比视图大时不留空边，比视图小时居中 */
    private void applyMatrix() {
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(rect);
        // Maps the image bounds through the matrix, then shifts each axis by offset().
        matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // The image fits on this axis, so it is centred. With size 1000 and an image at
            // 100..700, the shift is 100, which gives 200..800.
            return (size - end - start) / 2;
        }
        // The image is larger, so any gap is closed. A start of 50 shifts by −50. An end of 900 in
        // 1000 shifts by +100.
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
