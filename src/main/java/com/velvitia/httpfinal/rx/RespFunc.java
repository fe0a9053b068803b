/*
 * Rx filter that passes a BaseResp through unchanged when respCode is 1000000. Otherwise it throws
 * a BaseException carrying that code and message.
 */
package com.velvitia.httpfinal.rx;

import com.velvitia.httpfinal.data.protocol.BaseResp;

import rx.functions.Func1;

/**
 *
 * Description:过滤服务器结果，并且判断和抛出异常
 */

public class RespFunc<T extends BaseResp> implements Func1<T, T> {

    @Override
    public T call(T httpResult) {
        if (httpResult.getRespCode() != 1000000) {
            throw new BaseException(httpResult.getRespCode(),httpResult.getRespMsg());
        }
        return httpResult;
    }
}
