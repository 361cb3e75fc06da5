/*
 * Answers login-state questions from values saved in SharedPreferencesUtil, with no state of its
 * own.
 */
package com.lanronor.safewomen.utils;

public class LoginUtils {
    private static LoginUtils loginUtils = null;
    public static LoginUtils loginUtils() {
        if (loginUtils == null) {
            loginUtils = new LoginUtils();
        }
        return loginUtils;
    }

    public boolean login( ) {
        // Logged in means a non-null, non-empty stored uid.
        if (SharedPreferencesUtil.getInstance().getUid() != null &&
                !SharedPreferencesUtil.getInstance().getUid().equals("")) {
          return  true;
        } else {
           return false;
        }
    }

    public boolean phone( ) {
        // A phone is bound when the stored phone is non-null and non-empty.
        if (SharedPreferencesUtil.getInstance().getPhone() != null &&
                !SharedPreferencesUtil.getInstance().getPhone().equals("")) {
          return  true;
        } else {
           return false;
        }
    }

    public boolean safetyCode( ) {
        // Only "0" or null counts as having no safety code, so an empty string returns true.
        if (SharedPreferencesUtil.getInstance().getSafetyCode() != null &&
                !SharedPreferencesUtil.getInstance().getSafetyCode().equals("0")) {
          return  true;
        } else {
           return false;
        }
    }
}
