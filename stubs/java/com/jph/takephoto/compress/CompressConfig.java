/*
 * Stand-in for TakePhoto 4.x's com.jph.takephoto.compress.CompressConfig (only the members this project calls).
 */
package com.jph.takephoto.compress;

import java.io.Serializable;

/**
 * 压缩规则：文件不超过 maxSize 字节，长边不超过 maxPixel 像素；reserveRaw 时保留原图另存压缩图
 */
public class CompressConfig implements Serializable {
    private int maxSize;
    private int maxPixel;
    private boolean reserveRaw;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public boolean isEnableReserveRaw() {
        return reserveRaw;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        public Builder enableReserveRaw(boolean reserveRaw) {
            config.reserveRaw = reserveRaw;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
