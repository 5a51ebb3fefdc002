/*
 * Stand-in for TakePhoto 4.x's com.jph.takephoto.model.TResult (only the members this project calls).
 */
package com.jph.takephoto.model;

import java.util.ArrayList;

/**
 * 一次拍照/选图的结果
 */
public class TResult {
    private final ArrayList<TImage> images;

    public TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public ArrayList<TImage> getImages() {
        return images;
    }

    /** 第一张图片 */
    public TImage getImage() {
        return images.get(0);
    }
}
