/*
 * Groups coupons into three lists, valid, expired and used, alongside a status code and a total
 * count, each with a plain getter and setter.
 */
package com.renleria.vgmagazine.bean;

import java.util.List;

public class MyCouponBean {

    int status;
    /**
     * totalCount is stored as given and is not derived from the list sizes, so it can differ from
     * their sum.
     */
    int totalCount;
    List<CouponItemBean> valid;
    List<CouponItemBean> expired;
    List<CouponItemBean> used;
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public int getTotalCount() {
        return totalCount;
    }
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
    /**
     * Each list getter returns the stored list object itself, which the caller then shares; a list
     * that was never set is null.
     */
    public List<CouponItemBean> getValid() {
        return valid;
    }
    public void setValid(List<CouponItemBean> valid) {
        this.valid = valid;
    }
    public List<CouponItemBean> getExpired() {
        return expired;
    }
    public void setExpired(List<CouponItemBean> expired) {
        this.expired = expired;
    }
    public List<CouponItemBean> getUsed() {
        return used;
    }
    public void setUsed(List<CouponItemBean> used) {
        this.used = used;
    }
    
    
}
