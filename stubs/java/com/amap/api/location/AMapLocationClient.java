/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient: a plain stand-in
 * of the location service that delivers one successful fix in 成都市 (the city of the app's default
 * weather city code) on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * The option is ignored here, unlike AMap, whose client follows it.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(new AMapLocation(0, "成都市"));
            }
        });
    }

    /** 未送出的定位结果不再送出 */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
