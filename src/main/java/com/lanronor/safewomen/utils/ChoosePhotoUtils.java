/*
 * Wraps two image tasks: opening the PhotoPicker gallery, and loading a picture URL with Glide
 * into an ImageView. setBm builds a bitmap target through setBit, so the loaded Bitmap is written
 * straight into the view. The instance holds no state.
 */
package com.lanronor.safewomen.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import me.iwf.photopicker.PhotoPicker;

public class ChoosePhotoUtils {
    public static ChoosePhotoUtils choosePhotoUtils = null;

    public static ChoosePhotoUtils getInstance() {
        if (choosePhotoUtils == null) {
            choosePhotoUtils = new ChoosePhotoUtils();
        }
        return choosePhotoUtils;
    }
    /**
     * 从相册中选择图片
     */
    public void choosePhoto(int number, Activity context) {
        // The picker result comes back to the activity's onActivityResult with request code 233,
        // and the activity must check for that same code. The count caps how many photos can be
        // picked.
        PhotoPicker.builder()
                .setPhotoCount(number)
                .setShowCamera(true)//显示摄像头
                .setShowGif(true)//显示Gif
                .setPreviewEnabled(false)
                .start(context, 233);
    }

    public SimpleTarget setBit(final ImageView bit) {
    // Glide calls onResourceReady with the decoded Bitmap, and the target just sets it on the view
    // it was given.
    SimpleTarget   simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                bit.setImageBitmap(bitmap);
            }
        };
        return simpleTarget;
    }

    public void setBm( String picUrl,  Context activity , final ImageView img_user_icon){
        // asBitmap makes Glide decode to a Bitmap, which matches the SimpleTarget<Bitmap> that
        // setBit returns.
        Glide.with(activity)
                .load(picUrl)
                .asBitmap()
                .into(getInstance().setBit(img_user_icon));
    }
}
