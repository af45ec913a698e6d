package com.renleria.vgmagazine.bean.promotions;

import java.util.List;

/**
 * The result of claiming coupons, split by the state each coupon was in.
 */
public class GetCouponBean {
    /**
     * Each of the three lists stays null until set, so readers must allow for null as well as
     * empty.
     */
    List<String> valid;
    List<String> used;
    List<String> expired;

    public List<String> getValid() {
        return valid;
    }

    public void setValid(List<String> valid) {
        this.valid = valid;
    }

    public List<String> getUsed() {
        return used;
    }

    public void setUsed(List<String> used) {
        this.used = used;
    }

    public List<String> getExpired() {
        return expired;
    }

    public void setExpired(List<String> expired) {
        this.expired = expired;
    }
}
