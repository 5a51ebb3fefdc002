/*
 * Checks that the home screen's weather icon opens CommonWebActivity on a city weather page, and
 * that starting it with an empty URL shows the content-error text instead.
 */
package com.lanmerex.wosbblibrary.app.ui.web;

import android.app.Activity;
import android.widget.TextView;

import com.lanmerex.teacher.R;
import com.lanmerex.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    @Test
    public void weatherTapOpensTheCityWeatherPage() throws Exception {
        Screens.reset();
        // Signs in and picks the first class through the shared WebActivityTest helper, which
        // waits for the home menu to fill.
        Activity main = WebActivityTest.home(0);
        main.findViewById(R.id.iv_weather).performClick();
        Activity page = Screens.next();
        assertTrue(page instanceof CommonWebActivity);
        // the located city (成都市 from the location stand-in) names the page; the WebView fetches nothing here
        assertEquals("http://m.weather.com.cn/mweather/101270101.shtml", WebActivityTest.lastUrl(page));

        CommonWebActivity.start(page, "", CommonWebActivity.TYPE.url);
        Activity empty = Screens.next();
        // The text is compared with the string resource itself, so the check does not depend on
        // its wording.
        assertEquals(empty.getString(R.string.web_content_error), ((TextView) empty.findViewById(R.id.tv_empty)).getText().toString());
    }
}
