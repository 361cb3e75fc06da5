// Stand-in for Umeng's ShareAction (Umeng share is not served and cannot work here): hands the share to android's share sheet.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String title = "";
    private String text = "";
    private String targetUrl = "";
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /**
     * The platform is only handed back to the callback.
     */
    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    /** A text share: the title as subject, then the text, the link and the picture's address. */
    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        StringBuilder body = new StringBuilder(text);
        if (targetUrl != null && !targetUrl.isEmpty()) {
            body.append('\n').append(targetUrl);
        }
        if (media != null && media.getUrl() != null) {
            body.append('\n').append(media.getUrl());
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        try {
            // Opens the system chooser whatever the platform, where Umeng sends straight to that
            // platform.
            activity.startActivity(Intent.createChooser(send, title));
            if (callback != null) {
                // Reported as soon as the chooser opens, where Umeng waits for the platform's
                // outcome; onCancel never fires here.
                callback.onResult(platform);
            }
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(platform, e);
            }
        }
    }
}
