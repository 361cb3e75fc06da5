/*
 * Payload of the sendCode answer: the code string the server returned.
 */
package com.lanronor.safewomen.model.bean;

/**
 * The SMS code the server sent (sendCode).
 */
public class CodeBean {
    private String code;

    public String getCode() {
        return code;
    }
}
