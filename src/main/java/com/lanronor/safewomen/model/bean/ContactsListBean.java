/*
 * One entry of the list that contactsList returns. The fields have no setters and are filled only
 * from the parsed answer, all of them as strings, phone included.
 */
package com.lanronor.safewomen.model.bean;

/**
 * One urgent contact of the user (contactsList).
 */
public class ContactsListBean {
    private String cid;
    private String name;
    private String phone;
    private String friend_name;
    private String relation;

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getFriend_name() {
        return friend_name;
    }

    public String getRelation() {
        return relation;
    }
}
