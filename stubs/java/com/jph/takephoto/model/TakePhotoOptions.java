/*
 * Stand-in for TakePhoto 4.x's com.jph.takephoto.model.TakePhotoOptions (only the members this project calls).
 */
package com.jph.takephoto.model;

import java.io.Serializable;

/**
 * 取图选项
 */
public class TakePhotoOptions implements Serializable {
    private boolean correctImage;

    /** 按 EXIF 方向把图片转正（在压缩时进行） */
    public boolean isCorrectImage() {
        return correctImage;
    }

    public static class Builder {
        private final TakePhotoOptions options = new TakePhotoOptions();

        /** 相册总用系统的选图界面 */
        public Builder setWithOwnGallery(boolean withOwnGallery) {
            return this;
        }

        public Builder setCorrectImage(boolean correctImage) {
            options.correctImage = correctImage;
            return this;
        }

        public TakePhotoOptions create() {
            return options;
        }
    }
}
