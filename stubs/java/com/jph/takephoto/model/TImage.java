/*
 * Stand-in for TakePhoto 4.x's com.jph.takephoto.model.TImage (only the members this project calls).
 */
package com.jph.takephoto.model;

/**
 * 一张取得的图片：原图文件和压缩后的文件（未压缩时为 null）
 */
public class TImage {
    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}
