/*
 * Stand-in for TakePhoto 4.x's com.jph.takephoto.model.CropOptions (only the members this project calls).
 */
package com.jph.takephoto.model;

import java.io.Serializable;

/**
 * 裁剪参数：只看宽高比，裁剪取图片正中最大的一块
 */
public class CropOptions implements Serializable {
    private int aspectX;
    private int aspectY;

    public int getAspectX() {
        return aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setAspectX(int aspectX) {
            options.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            options.aspectY = aspectY;
            return this;
        }

        /** 裁剪总在本库内完成，不调用外部裁剪程序 */
        public Builder setWithOwnCrop(boolean withOwnCrop) {
            // The argument is ignored here, unlike the library's CropOptions, which keeps it to
            // choose between its own cropping screen and the system's crop program.
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
