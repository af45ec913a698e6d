package com.renleria.vgmagazine.bean;

/**
 * A coupon: its value and the price range it applies to, in hundredths of a coin. isSelected is
 * the client's choice in the coupon dialog.
 */
public class CouponItemBean {
    int id;
    /**
     * 500 is a 5-coin coupon.
     */
    int price;
    /**
     * minPrice 1000 and maxPrice 5000 span prices of 10 to 50 coins.
     */
    int minPrice;
    int maxPrice;
    /**
     * Kept as the server's text; it is not parsed here.
     */
    String deadline;
    boolean isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
