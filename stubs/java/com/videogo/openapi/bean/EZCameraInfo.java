/*
 * Holds camera id, device serial, online and share status; setVideoLevel ignores its argument.
 */
package com.videogo.openapi.bean;

/**
 * A plain stand-in of the EZ cloud camera SDK's camera bean.
 */
public class EZCameraInfo {
    private String cameraId;
    private String deviceSerial;
    private int onlineStatus;
    private int shareStatus;

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public int getShareStatus() {
        return shareStatus;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }

    public void setVideoLevel(int videoLevel) {
    }
}
