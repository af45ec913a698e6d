package com.renleria.vgmagazine.bean.promotions;

import java.util.List;

/**
 * A "coupon" promotion: content holds the coupon ids to claim.
 */
public class CouponBean {
    /**
     * Null until set. A null or empty list means there are no coupon ids to claim.
     */
    List<Integer> content;

    public List<Integer> getContent() {
        return content;
    }

    public void setContent(List<Integer> content) {
        this.content = content;
    }
}
