/*
 * Loads an image file at a reduced size, and encodes a bitmap as JPEG Base64 text for upload.
 */
package com.lanronor.safewomen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩和Base64转换
 */
public class PictureManageUtil {
    // 压缩后图片的最长边
    private static final int MAX_SIZE = 480;

    // bitmap转为JPEG的base64字符串
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 of 100 gives up some detail for a smaller upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // 按比例缩小读取图片
    public static Bitmap getCompressBm(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until the longer side fits within 480. A 2000 by 1500 image
        // gives 1000, then 500, then 250, so sampleSize ends at 8.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
