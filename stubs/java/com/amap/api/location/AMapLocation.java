/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation (only the members this
 * project calls).
 */
package com.amap.api.location;

/**
 * 一次定位结果，错误码 0 为成功
 */
public class AMapLocation {
    private final int errorCode;
    private final String city;

    public AMapLocation(int errorCode, String city) {
        this.errorCode = errorCode;
        this.city = city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }
}
