/*
 * Callback through which a finished load passes its result as an untyped Object.
 */
package com.lanronor.safewomen.views;

public interface LoadFinishCallBack {

    void loadFinish(Object args);
}
