/*
 * Generic answer wrapper whose payload type T is fixed per call by ApiService; the fields have no
 * setters and are filled only from the parsed answer.
 */
package com.lanronor.safewomen.base;

/**
 * The server's answer envelope: code 200 means ok, msg is the server's text, data the payload.
 */
public class BaseModel<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
