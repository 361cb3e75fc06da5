package com.lanronor.safewomen.model.params;

import com.lanronor.safewomen.utils.SharedPreferencesUtil;

/**
 * The device part of the envelope: the user's token and the last location fix saved when made.
 */
public class DeviceParams {
    private String token;
    private String latitude = SharedPreferencesUtil.getInstance().getLatitude();
    private String longitude = SharedPreferencesUtil.getInstance().getLongtude();

    public void setToken(String token) {
        this.token = token;
    }
}
