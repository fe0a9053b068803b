/*
 * Unwraps a BaseResp for an Rx map step. Any respCode other than 1000000 is thrown as a
 * BaseException. Otherwise the first non-null payload is returned, checked in this order: result,
 * resultList, bean, pageBean's list, user, download.
 */
package com.velvitia.httpfinal.rx;

import com.velvitia.httpfinal.data.protocol.BaseResp;

import rx.functions.Func1;

public class BaseFunc<T> implements Func1<BaseResp<T>, T> {
    @Override
    public T call(BaseResp<T> t) {
        //这里可以自行处理返回信息
        if (t.getRespCode() != 1000000) {
            throw new BaseException(t.getRespCode(),t.getRespMsg());
        }
        if (t.getResult() != null) {
            return t.getResult();
        }
        if (t.getResultList() != null) {
            return t.getResultList();
        }
        if (t.getBean() != null) {
            return t.getBean();
        }

        if (t.getPageBean() != null) {
            return t.getPageBean().getResultList();
        }
        if (t.getUser() != null) {
            return t.getUser();
        }
        if (t.getDownload() != null) {
            return t.getDownload();
        }
        // When every payload field is null, a success response maps to null.
        return null;
    }
}
