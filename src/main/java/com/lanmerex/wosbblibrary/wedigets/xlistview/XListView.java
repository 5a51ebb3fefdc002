/*
 * ListView with a header whose height follows a downward drag from the top, and a footer button.
 * Releasing past refreshHeight holds the header open and calls onRefresh, and refreshing blocks
 * further drags until stopRefresh(). Tapping the footer calls onLoadMore once, and loading blocks
 * repeat taps until stopLoadMore(). The listener must be set before either can fire. The footer
 * stays hidden until setPullLoadEnable(true).
 */
package com.lanmerex.wosbblibrary.wedigets.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点底部"查看更多"加载更多的 ListView。刷新/加载结束后调用 stopRefresh()/stopLoadMore()
 */
public class XListView extends ListView {
    private final TextView headerText;
    private final TextView footerText;
    /** 下拉超过这个高度松手才刷新，也是刷新时头部停留的高度 */
    private final int refreshHeight;
    private XListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean refreshing;
    private boolean loading;
    private float lastY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels. This is 120 px at density 2.
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        header.addView(headerText, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // Starts at height 0, so nothing shows until a drag. It cannot be selected.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        // A quarter of refreshHeight above and below, which is 15 dp.
        footerText.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
        footerText.setText("查看更多");
        footerText.setVisibility(GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until stopLoadMore() resets the flag.
                if (!loading) {
                    loading = true;
                    footerText.setText("正在加载...");
                    listener.onLoadMore();
                }
            }
        });
        footer.addView(footerText, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addFooterView(footer, null, false);
    }

    /** 显示或隐藏底部的"查看更多" */
    public void setPullLoadEnable(boolean enable) {
        footerText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footerText.setText("查看更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates stay steady while the header resizes and moves the list.
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getRawY() - lastY;
                lastY = event.getRawY();
                int height = headerText.getLayoutParams().height;
                // Acts only at the top of the list. It grows the header on a downward move, or
                // resizes an open header in either direction.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    // Half-speed drag: 100 px of finger movement adds 50 px, and the height never
                    // goes below 0.
                    setHeaderHeight(Math.max(0, (int) (height + deltaY / 2)));
                    // The label uses the height before this move.
                    headerText.setText(height > refreshHeight ? "松开刷新" : "下拉刷新");
                    // The list does not scroll while the header is resizing.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing past the threshold starts one refresh. The header stays at
                // refreshHeight.
                if (!refreshing && headerText.getLayoutParams().height > refreshHeight) {
                    refreshing = true;
                    setHeaderHeight(refreshHeight);
                    headerText.setText("正在刷新...");
                    listener.onRefresh();
                } else if (!refreshing) {
                    // A short pull collapses without refreshing.
                    setHeaderHeight(0);
                }
                break;
        }
        // Up, cancel and unhandled moves still reach the ListView.
        return super.onTouchEvent(event);
    }

    private void setHeaderHeight(int height) {
        // Changes the existing layout params in place, and requestLayout applies them.
        headerText.getLayoutParams().height = height;
        headerText.requestLayout();
    }

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
