/*
 * Holds one subscription level of a purchase promotion as plain mutable fields: duration, price,
 * title, type id and cover. The int fields read 0 and the String fields null until they are set.
 */
package com.renleria.vgmagazine.bean.promotions;

/**
 * One subscription level of a "purchase" promotion; price in whole coins.
 */
public class HeaderPurchaseItemBean {
    int duration;
    /**
     * In whole coins, as the class comment says; a level whose price was never set reads as 0.
     */
    int price;
    String title;
    int typeId;
    String cover;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
