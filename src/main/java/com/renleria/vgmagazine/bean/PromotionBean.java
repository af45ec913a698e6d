/*
 * Promotion reply: a status and the list of promotions. The list stays null when the reply carries
 * none.
 */
package com.renleria.vgmagazine.bean;

import java.util.List;

/**
 * The promotions of the shop's carousel.
 */
public class PromotionBean {
    int status;
    List<PromotionDetailBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<PromotionDetailBean> getData() {
        return data;
    }

    public void setData(List<PromotionDetailBean> data) {
        this.data = data;
    }
}
