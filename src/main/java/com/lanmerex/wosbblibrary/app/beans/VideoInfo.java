package com.lanmerex.wosbblibrary.app.beans;

/**
 * The viewing permission of a camera.
 */
public class VideoInfo {
    /**
     * Counted in minutes. Convert before comparing with millisecond clocks.
     */
    private int vedioInterval;//可观看的分钟数

    public int getVedioInterval() {
        return vedioInterval;
    }

    public void setVedioInterval(int vedioInterval) {
        this.vedioInterval = vedioInterval;
    }
}
