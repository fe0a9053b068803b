package com.velvitia.httpfinal.data.protocol;

/**
 * A server answer: respCode 1000000 is a success, and the payload comes in whichever of the
 * fields below the interface fills.
 */
public class BaseResp<T> {

    private int respCode;
    private String respMsg;
    private T result;
    private T resultList;
    private T bean;
    private PageBean<T> pageBean;
    private T user;
    private T download;

    public int getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public T getResult() {
        return result;
    }

    public T getResultList() {
        return resultList;
    }

    public T getBean() {
        return bean;
    }

    public PageBean<T> getPageBean() {
        return pageBean;
    }

    public T getUser() {
        return user;
    }

    public T getDownload() {
        return download;
    }

    /**
     * One page of a paged answer.
     */
    public static class PageBean<T> {

        private T resultList;

        public T getResultList() {
            return resultList;
        }
    }
}
