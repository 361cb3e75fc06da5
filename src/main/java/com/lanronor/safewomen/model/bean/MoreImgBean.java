/*
 * Payload of uploadOneImg: the url of the stored image, as a string.
 */
package com.lanronor.safewomen.model.bean;

/**
 * Where an uploaded image is served (uploadOneImg).
 */
public class MoreImgBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
