/*
 * Pairs a list of MySubscribeHistoryItemBean entries with one SubscribeProductBean. The fields are
 * package-private, and the getters return the same references the setters stored.
 */
package com.renleria.vgmagazine.bean.subscribe;

import java.util.List;

public class MySubscribeBean {
    List<MySubscribeHistoryItemBean> history;
    SubscribeProductBean product;

    public MySubscribeBean() {
    }

    public SubscribeProductBean getProduct() {
        return product;
    }

    public void setProduct(SubscribeProductBean product) {
        this.product = product;
    }

    public List<MySubscribeHistoryItemBean> getHistory() {
        return history;
    }

    public void setHistory(List<MySubscribeHistoryItemBean> history) {
        this.history = history;
    }
}
