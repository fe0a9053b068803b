/*
 * Extends BaseResp with one CountBean field, which stays null until setCountBean is called.
 */
package cn.talrefen.jinju.data.protocol.cms;

import com.velvitia.httpfinal.data.protocol.BaseResp;

public class InfoCommentResp<T> extends BaseResp<T> {

    private CountBean countBean;

    public CountBean getCountBean() {
        return countBean;
    }

    public void setCountBean(CountBean countBean) {
        this.countBean = countBean;
    }
}
