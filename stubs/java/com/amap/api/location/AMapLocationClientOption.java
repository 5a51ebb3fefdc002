/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClientOption (only the
 * members this project calls). The plain stand-in client has one fix to give, so the options
 * change nothing.
 */
package com.amap.api.location;

/**
 * Setters store nothing here, unlike AMap's option.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setOnceLocation(boolean onceLocation) {
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }

    public void setMockEnable(boolean mockEnable) {
    }

    public void setInterval(long interval) {
    }
}
