/*
 * Lazily created singleton over one private preferences file, opened through BaseApplication's
 * instance on every access, so it works only after the Application has started. Values are written
 * with apply, which updates memory at once and the disk in the background. Getters fall back to
 * null for account fields and location, and to an empty string for guide flags and other text.
 */
package com.lanronor.safewomen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanronor.safewomen.base.BaseApplication;

/**
 * 本地保存的用户信息和页面引导状态，都在一个SharedPreferences文件里。
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "safe_women";
    private static SharedPreferencesUtil sharedPreferencesUtil = null;

    public static SharedPreferencesUtil getInstance() {
        if (sharedPreferencesUtil == null) {
            sharedPreferencesUtil = new SharedPreferencesUtil();
        }
        return sharedPreferencesUtil;
    }

    /**
     * Fetched on each call; Android caches the SharedPreferences object per file name, so the file
     * is not reread.
     */
    private SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key, String def) {
        return sp().getString(key, def);
    }

    private void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    // 是否已经看过引导页
    public boolean isFirstUse() {
        // Reads false until writeFirstUse has run once, then true.
        return sp().getBoolean("first_use", false);
    }

    public void writeFirstUse() {
        sp().edit().putBoolean("first_use", true).apply();
    }

    public String getPhone() {
        return get("phone", null);
    }

    public void savePhone(String phone) {
        put("phone", phone);
    }

    /**
     * Shares the safety_code key with saveLoginInfo, so whichever ran last wins.
     */
    public String getSafetyCode() {
        return get("safety_code", null);
    }

    public void saveSafetyCode(String safetyCode) {
        put("safety_code", safetyCode);
    }

    // 推送的clientId
    public String getClientId() {
        return get("client_id", null);
    }

    public String getUid() {
        return get("uid", null);
    }

    public String getToken() {
        return get("token", null);
    }

    public boolean isLogin() {
        // Delegates to LoginUtils; nothing in this class decides the answer.
        return LoginUtils.loginUtils().login();
    }

    public void saveLoginInfo(String name, String nikename, String sex, String uid, String token,
                              String identity, String safetyCode) {
        // One editor for all the keys, so they are applied together and a reader never sees only
        // some of them.
        sp().edit().putString("name", name)
                .putString("nikename", nikename)
                .putString("sex", sex)
                .putString("uid", uid)
                .putString("token", token)
                .putString("identity", identity)
                .putString("safety_code", safetyCode)
                .apply();
    }

    public void saveImgTop(String imgTop) {
        put("img_top", imgTop);
    }

    // 第一个紧急联系人的名字
    public String getNumberOne() {
        return get("number_one", "");
    }

    public void setNumberOne(String numberOne) {
        put("number_one", numberOne);
    }

    // 以下为各页面引导是否看过，"1"为看过
    public String getIntimi() {
        return get("intimi", "");
    }

    public void setIntimi(String intimi) {
        put("intimi", intimi);
    }

    public String getMainLeft() {
        return get("main_left", "");
    }

    public void setMainLeft(String mainLeft) {
        put("main_left", mainLeft);
    }

    public void setMainRight(String mainRight) {
        put("main_right", mainRight);
    }

    public void setMainHelp(String mainHelp) {
        put("main_help", mainHelp);
    }

    public String getUser() {
        return get("user", "");
    }

    public void setUser(String user) {
        put("user", user);
    }

    // 待上传的使用记录
    public String getAddData() {
        return get("add_data", "");
    }

    public void setAddData(String addData) {
        put("add_data", addData);
    }

    // 正在进行的求助id
    public String getHelp() {
        return get("help", "");
    }

    public void setHelp(String help) {
        put("help", help);
    }

    /**
     * Both coordinates are strings and null until saved; DeviceParams.Writer reads them each time
     * a request is serialized.
     */
    public String getLatitude() {
        return get("latitude", null);
    }

    /**
     * Reads the "longitude" key, the same one that saveLongitude writes.
     */
    public String getLongtude() {
        return get("longitude", null);
    }

    public void saveLatitude(String latitude) {
        // Latitude and longitude are saved by separate apply calls, so a reader between the two
        // can see a new latitude alongside the old longitude.
        put("latitude", latitude);
    }

    public void saveLongitude(String longitude) {
        put("longitude", longitude);
    }
}
