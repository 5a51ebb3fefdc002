/*
 * Holds one home-page advert as its id and image path, with plain getters and setters and no
 * logic.
 */
package com.lanmerex.wosbblibrary.app.beans;

/**
 * An advert of the home page.
 */
public class Advertisement {
    private String advertisementId;
    private String imgPath;//图片地址

    public String getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(String advertisementId) {
        this.advertisementId = advertisementId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
