/*
 * Payload of the login answer; every field is a string with no setter, filled only from the parsed
 * answer.
 */
package com.lanronor.safewomen.model.bean;

/**
 * The logged-in user (login); password is the safety code, "0" when none.
 */
public class LoginBean {
    private String mobile;
    private String nikename;
    private String uid;
    private String token;
    private String identity;
    /**
     * Compare this value against "0" to tell whether a safety code exists.
     */
    private String password;
    private String img_top;

    public String getMobile() {
        return mobile;
    }

    public String getNikename() {
        return nikename;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getIdentity() {
        return identity;
    }

    public String getPassword() {
        return password;
    }

    public String getImg_top() {
        return img_top;
    }
}
