package com.videogo.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain stand-in of the EZ cloud camera SDK's gesture listener for the video surface. It
 * recognises taps only (onSingleClick, onDoubleClick); pinch and drag are not recognised, so the
 * zoom and drag callbacks are never made. The view's own click handling is left on.
 */
public abstract class CustomTouchListener implements View.OnTouchListener {
    private GestureDetector tapDetector;

    public abstract boolean canZoom(float scale);

    public abstract boolean canDrag(int direction);

    public abstract void onSingleClick();

    public abstract void onDoubleClick(MotionEvent e);

    public abstract void onZoom(float scale);

    public abstract void onDrag(int direction, float xSpeed, float ySpeed);

    public abstract void onEnd(int direction);

    public abstract void onZoomChange(float scale, CustomRect oRect, CustomRect curRect);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (tapDetector == null) {
            tapDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    onSingleClick();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    onDoubleClick(e);
                    return true;
                }
            });
        }
        tapDetector.onTouchEvent(event);
        return false;
    }
}
