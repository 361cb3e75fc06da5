/*
 * Answers permission questions for the app and sends the user to its system settings page when a
 * permission is missing. Three methods check a single permission through PackageManager against a
 * fixed package name. permissionSet checks a list through ContextCompat. permissionIntent opens
 * the app-details settings screen, where the user can grant permissions by hand. The instance
 * holds no state, and the lazy singleton only avoids repeated allocation.
 */
package com.lanronor.safewomen.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class CheckPermissionUtil {
    private static CheckPermissionUtil checkPermissionUtil = null;

    /**
     * Created on first call. There is no locking, so concurrent first calls may build two
     * instances, which is harmless here because the object holds no state.
     */
    public static CheckPermissionUtil getInstence() {
        if (checkPermissionUtil == null) {
            checkPermissionUtil = new CheckPermissionUtil();
        }
        return checkPermissionUtil;
    }

    /**
     * 尝试进行定位的权限判断
     */
    public boolean isLocationPermission( Context activity) {
        PackageManager pm = activity.getPackageManager();
        // The check runs against the hard-coded package name, not against the context's own
        // package.
        return PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                        "com.lanronor.safewomen");
    }

    /**
     * 尝试进行相机的权限判断
     */
    public boolean isCameraPermission(Context activity) {
        PackageManager pm = activity.getPackageManager();
        return PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission(Manifest.permission.CAMERA,
                        "com.lanronor.safewomen");
    }

    public boolean isVoicePermission(Context activity) {
        PackageManager pm = activity.getPackageManager();
        return PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission(Manifest.permission.RECORD_AUDIO,
                        "com.lanronor.safewomen");
    }



    /**
     * 主要是判断是否还有权限没开启
     */
    public boolean permissionSet(List<String> optionsList,Context context) {
        // Returns true at the first denied permission. An empty list gives false, meaning nothing
        // is missing.
        for (String permission : optionsList) {
            if (isLackPermission(permission,context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否缺少权限
     */
    private boolean isLackPermission(String permission,Context context) {
        // Only PERMISSION_DENIED counts as lacking; the result is for the calling process.
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }


    public  void permissionIntent( Activity activity){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's details page in system settings.
        Uri   uri = Uri.parse("package:" +   activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);

    }



}
