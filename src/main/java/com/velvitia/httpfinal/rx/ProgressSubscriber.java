/*
 * RxJava subscriber that ties one ProgressLoading to one request.
 */
package com.velvitia.httpfinal.rx;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows ProgressLoading while the request runs, hands the value to the listener, and shows an
 * error's message.
 */
public class ProgressSubscriber<T> extends BaseSubscriber<T> {

    private final SubscriberOnNextListener<T> listener;
    private final Context context;
    private final ProgressLoading loading;

    public ProgressSubscriber(SubscriberOnNextListener<T> listener, Context context) {
        this.listener = listener;
        this.context = context;
        this.loading = new ProgressLoading(context);
    }

    @Override
    public void onStart() {
        // onStart runs when the subscription begins, before any value arrives.
        loading.showLoading();
    }

    @Override
    public void onNext(T t) {
        listener.onNext(t);
    }

    @Override
    public void onCompleted() {
        // Loading is hidden on completion or on error; onNext leaves it showing.
        loading.hideLoading();
    }

    @Override
    public void onError(Throwable e) {
        loading.hideLoading();
        // Records the failure in BaseSubscriber's state before showing the message.
        setIsError(ERROR_RESPONSE);
        setErrorMsg(e.getMessage());
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
