package com.videogo.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * A plain stand-in of the EZ cloud camera SDK's gesture listener for the video surface: it
 * recognises no gestures, so none of the callbacks is made; the view's own click handling is left
 * on.
 */
public abstract class CustomTouchListener implements View.OnTouchListener {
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
        return false;
    }
}
