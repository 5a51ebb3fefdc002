/*
 * Covers the system message list opened from the me tab: pages of ten, a footer that loads the
 * next page, a retry after a failed page, row views being reused, and pull-to-refresh back to page
 * one. Rows are counted without header and footer views, and touches are dispatched straight to
 * the ListView.
 */
package com.lanmerex.wosbblibrary.app.ui.me;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;
import com.lanmerex.wosbblibrary.app.beans.SystemMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SystemMsgActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.reset();
    }

    private ListView open() throws Exception {
        Screens.meTab("13800000001").findViewById(R.id.rl_sys_msg).performClick();
        Activity screen = Screens.next();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        Screens.waitFor(() -> rows(list) > 0);
        return list;
    }

    private static int rows(ListView list) {
        // With one header and one footer, an adapter count of 12 gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static TextView footer(ListView list) {
        // The footer is the adapter's last position; its first child holds the "查看更多" text.
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return (TextView) footer.getChildAt(0);
    }

    private static void touch(ListView list, int action, float y) {
        // Down time is 0 and x is fixed at 10; only the action and y vary between calls.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void listsTenLoadsMoreAndRefreshesToPageOne() throws Exception {
        ListView list = open();
        assertEquals(10, rows(list));
        // the footer's "查看更多" asks for page 2
        TextView more = footer(list);
        assertEquals("查看更多", more.getText().toString());
        assertEquals(View.VISIBLE, more.getVisibility());
        // each row shows its message's body; a row used again for a message without one shows none
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        TextView body = (TextView) row.findViewById(R.id.tv_content);
        assertEquals("有问题请联系园所管理员。", body.getText().toString());
        // The first row's view is passed back as convertView for a message without a body, so a
        // reused row must clear its old text.
        list.getAdapter().getView(list.getHeaderViewsCount() + 2, row, list);
        assertEquals("", body.getText().toString());
        // a failed page 2 is asked for again the next time
        Object messages = server.data().remove("systemMessages");
        more.performClick();
        Screens.waitFor(() -> "查看更多".equals(more.getText().toString()));
        server.data().put("systemMessages", messages);
        more.performClick();
        Screens.waitFor(() -> rows(list) == 15);
        assertEquals("系统消息15：开学通知", ((SystemMessage) list.getItemAtPosition(15)).getTitle());
        // pull down and let go
        touch(list, MotionEvent.ACTION_DOWN, 100);
        // Moves at y 130, 220, 310 and 400 pull 300 pixels down from the touch-down point before
        // release.
        for (int y = 130; y <= 400; y += 90) {
            touch(list, MotionEvent.ACTION_MOVE, y);
        }
        touch(list, MotionEvent.ACTION_UP, 400);
        Screens.waitFor(() -> rows(list) == 10);
    }

    @Test
    public void shortFirstPageOffersNoMore() throws Exception {
        // Clearing indices 5 to 14 leaves five messages, fewer than a page, so the footer is
        // hidden.
        server.data().getJSONArray("systemMessages").subList(5, 15).clear();
        ListView list = open();
        assertEquals(5, rows(list));
        assertEquals(View.GONE, footer(list).getVisibility());
    }
}
