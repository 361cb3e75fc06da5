/*
 * A single-method callback that lets an implementer react to a cancel request; the method takes
 * and returns nothing.
 */
package com.lanronor.safewomen.net.progress;

public interface ProgressCancelListener {
    void onCancelProgress();
}
