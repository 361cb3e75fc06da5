/*
 * One entry of the list that getEmergencyContact returns: a name and a phone, both as strings.
 */
package com.lanronor.safewomen.model.bean;

/**
 * A contact of the person in need (getEmergencyContact).
 */
public class EmergencyContactBean {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
