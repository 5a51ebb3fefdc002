package com.videogo.openapi.bean;

/**
 * A plain stand-in of the EZ cloud camera SDK's device bean: a fixed camera without PTZ or
 * optical zoom.
 */
public class EZDeviceInfo {
    public boolean isSupportPTZ() {
        return false;
    }

    public boolean isSupportZoom() {
        return false;
    }
}
