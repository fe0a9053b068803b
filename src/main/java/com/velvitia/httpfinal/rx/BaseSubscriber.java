/*
 * Subscriber base whose onNext, onError and onCompleted bodies are empty, so subclasses override
 * only what they need. It also holds per-request state set through setters: request parameters,
 * start and end times, a log flag, extra text and error details. The callbacks shown here do not
 * read any of that state.
 */
package com.velvitia.httpfinal.rx;

import rx.Subscriber;

public class BaseSubscriber<T> extends Subscriber<T> {

    public static final int SUCCESS_RESPONSE = 1;

    public static final int ERROR_RESPONSE = 0;

    /**
     * Defaults to SUCCESS_RESPONSE (1); ERROR_RESPONSE is 0.
     */
    private int isError = SUCCESS_RESPONSE;

    private long startTime;
    private long endTime;


    private String reqParam;

    /**
     * Logging stays on unless setSaveLog(false) is called.
     */
    private boolean isSaveLog = true;

    private String ext;

    private String errorMsg;

    public void setReqParam(String reqParam) {
        this.reqParam = reqParam;
    }

    public void setSaveLog(boolean saveLog) {
        isSaveLog = saveLog;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }


    public void setIsError(int isError) {
        this.isError = isError;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
