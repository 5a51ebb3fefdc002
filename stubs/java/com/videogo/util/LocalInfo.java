package com.videogo.util;

/**
 * A plain stand-in of the EZ cloud camera SDK's store of screen facts.
 */
public class LocalInfo {
    private static final LocalInfo instance = new LocalInfo();

    public static LocalInfo getInstance() {
        return instance;
    }

    public void setScreenWidthHeight(int width, int height) {
    }

    public void setNavigationBarHeight(int height) {
    }
}
