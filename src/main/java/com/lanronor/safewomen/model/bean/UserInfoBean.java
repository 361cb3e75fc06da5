/*
 * Payload of getUserInfo. Every field is text, age and stature included, so numeric use needs
 * parsing, and a key missing from the answer leaves its field null.
 */
package com.lanronor.safewomen.model.bean;

/**
 * The user's profile (getUserInfo).
 */
public class UserInfoBean {
    private String img_top;
    private String nikename;
    private String sex;
    private String age;
    private String stature;
    private String shape;
    private String special_medical_history;

    public String getImg_top() {
        return img_top;
    }

    public String getNikename() {
        return nikename;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getStature() {
        return stature;
    }

    public String getShape() {
        return shape;
    }

    public String getSpecial_medical_history() {
        return special_medical_history;
    }
}
