/*
 * Input box that puts a clear icon in the right-hand compound-drawable slot while it has focus and
 * holds text. Releasing a touch over that slot empties the text. The focus and text callbacks both
 * re-check the icon through one helper, which keeps the left, top and bottom drawables as they
 * are. showError() plays a short horizontal shake.
 */
package com.lanmerex.wosbblibrary.wedigets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点它清空内容；showError() 左右抖动提示输入有误
 */
public class ClearEditText extends EditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables uses these bounds as given. The icon is a square one text line
        // high.
        clearDrawable.setBounds(0, 0, getLineHeight(), getLineHeight());
    }

    /** 抖动输入框，提示输入有误 */
    public void showError() {
        // Moves the view between 0 and 10 px to the right. CycleInterpolator(5) repeats this five
        // times within the 500 ms.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(500);
        startAnimation(shake);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造时就会调用，那时图标还没建好
        if (clearDrawable != null) {
            updateClearIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right-hand drawable. The total right padding includes the icon. With a
        // width of 300 and a total right padding of 40, a release at x ≥ 260 clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // The icon shows only when both conditions hold. Any other right-hand drawable is
        // replaced.
        setCompoundDrawables(drawables[0], drawables[1], isFocused() && length() > 0 ? clearDrawable : null, drawables[3]);
    }
}
