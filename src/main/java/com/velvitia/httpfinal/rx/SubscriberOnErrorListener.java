/*
 * Single-method callback through which a caller receives an error Throwable.
 */
package com.velvitia.httpfinal.rx;

public interface SubscriberOnErrorListener {
    void onError(Throwable e);
}
