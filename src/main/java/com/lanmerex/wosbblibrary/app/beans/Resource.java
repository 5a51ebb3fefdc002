package com.lanmerex.wosbblibrary.app.beans;

import java.io.Serializable;

/**
 * A picture or video attached to a circle or recipe; stored inside them, so Serializable.
 * Sent to the server as JSON, so every property has a getter.
 */
public class Resource implements Serializable {
    /**
     * Changing this value makes Resource objects serialized with the old one fail to load,
     * including those held by circles and recipes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A Resource whose localPath is "+" is the add-button cell, not a file. Skip it when reading
     * or uploading files.
     */
    private String localPath;//待上传的缓存文件, "+" 为添加按钮
    private String localOriginalPath;//原文件
    private String localThumb;//本地缩略图
    private String original;//上传后的原图地址
    private String thumbnailPic;//上传后的缩略图地址
    private String resourceServerId;//资源服务器id
    /**
     * This is a string with "1" and "2", unlike ReleaseCircle.circleType, which is an int with 0
     * and 1.
     */
    private String resourceType;//1 图片, 2 视频

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalOriginalPath() {
        return localOriginalPath;
    }

    public void setLocalOriginalPath(String localOriginalPath) {
        this.localOriginalPath = localOriginalPath;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public void setLocalThumb(String localThumb) {
        this.localThumb = localThumb;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getThumbnailPic() {
        return thumbnailPic;
    }

    public void setThumbnailPic(String thumbnailPic) {
        this.thumbnailPic = thumbnailPic;
    }

    public String getResourceServerId() {
        return resourceServerId;
    }

    public void setResourceServerId(String resourceServerId) {
        this.resourceServerId = resourceServerId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
