/*
 * Shares a title, text, link and image to one social platform through the Umeng ShareAction
 * builder, with the shared instance itself registered as the result callback. getInstance creates
 * that instance on first use and returns it afterwards. Only successful shares are logged; the
 * error and cancel callbacks do nothing.
 */
package com.lanronor.safewomen.utils;

import android.app.Activity;
import android.util.Log;

import com.lanronor.safewomen.base.BaseApplication;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtils implements UMShareListener {
    private static ShareUtils shareUtils = null;

    public static ShareUtils getInstance() {
        if (shareUtils == null) {
            shareUtils = new ShareUtils();

        }
        return shareUtils;
    }


    /**
     * The image URL is first passed through BaseApplication.getImgUrl, and the activity serves as
     * both the share host and the context for the UMImage.
     */
    public void shareAction(Activity activity, SHARE_MEDIA type, String title, String content, String url, String imgUrl) {
        new ShareAction(activity).setPlatform(type)//传入平台
                .setCallback(this)//回调监听器
                .withTitle(title)//标题
                .withText(content)//描述
                .withTargetUrl(url)//url地址
                .withMedia(new UMImage(activity, BaseApplication.getInstance().getImgUrl(imgUrl)))//分享图片，网络图片传入url即可
                .share();
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        Log.d("plat", "platform" + share_media);

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }


}
