/*
 * Keeps only the server's msg as its message; ProgressSubscriber shows that message in a toast.
 */
package com.lanronor.safewomen.net;

/**
 * A call the server refused (code other than 200); the message is the server's msg.
 */
public class ApiException extends RuntimeException {

    public ApiException(int code, String msg) {
        super(msg);
    }
}
