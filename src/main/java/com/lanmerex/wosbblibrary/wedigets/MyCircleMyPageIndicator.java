/*
 * Draws one dot per adapter page of the attached ViewPager and paints the current page dark grey,
 * the others light grey. The dot count comes from the adapter each time, and is 0 before a pager
 * or adapter is set. The same width formula serves measuring and centring. Selecting a page only
 * triggers a redraw.
 */
package com.lanmerex.wosbblibrary.wedigets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器：ViewPager 每页一个圆点，当前页的颜色深
 */
public class MyCircleMyPageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;

    public MyCircleMyPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
    }

    /** 跟随 viewPager 翻页（占用它唯一的 OnPageChangeListener） */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Uses the setter form, so a listener set on the pager earlier is replaced.
        viewPager.setOnPageChangeListener(this);
        // The dot count may have changed, so both the size and the drawing are redone.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    /** 圆点间距为一个直径 */
    private float getDotsWidth() {
        // n dots of diameter 2r with gaps of 2r take 4nr − 2r. Three dots at r = 6 px give 60 px.
        // Zero dots give 0, not −2r.
        return radius * Math.max(0, 4 * getCount() - 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) getDotsWidth() + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        // Honours an exact or at-most size from the parent, and otherwise uses the dot width and
        // height plus padding.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 整体居中
        float x = (getWidth() - getDotsWidth()) / 2 + radius;
        // Centres vertically within the padded area.
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Dot centres are 4r apart. A count above 0 means viewPager is set.
        for (int i = 0; i < getCount(); i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x + i * 4 * radius, y, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Scrolling progress is ignored. The dots change only on selection.
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
