/*
 * A generic callback whose one method receives a value of type T.
 */
package com.lanronor.safewomen.net.subscribers;

public interface   SubscriberOnNextListener<T> {
    public void onNext(T t);
}
