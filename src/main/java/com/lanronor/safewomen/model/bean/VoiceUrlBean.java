/*
 * Payload of uploadVoice: the url of the stored clip, as a string.
 */
package com.lanronor.safewomen.model.bean;

/**
 * Where an uploaded voice clip is served (uploadVoice).
 */
public class VoiceUrlBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
