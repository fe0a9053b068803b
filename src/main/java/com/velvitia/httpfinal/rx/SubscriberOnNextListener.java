/*
 * Single-method callback through which a caller receives an emitted value of type T.
 */
package com.velvitia.httpfinal.rx;

public interface SubscriberOnNextListener<T> {
    void onNext(T t);
}
