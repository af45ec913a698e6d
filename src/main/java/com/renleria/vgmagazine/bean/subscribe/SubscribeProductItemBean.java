/*
 * Holds one purchasable subscription item: type code, duration in months, price in whole coins,
 * title, cover and expiration date text. It implements Serializable, so the whole item can be
 * written out and read back with all six fields.
 */
package com.renleria.vgmagazine.bean.subscribe;

import java.io.Serializable;

/**
 * A purchasable subscription: type 1 UCG or 11 UGP, duration in months, price in whole coins.
 */
public class SubscribeProductItemBean implements Serializable {
    /**
     * Per the class comment, 1 means UCG and 11 UGP; the unset value 0 matches neither.
     */
    int type;
    int duration;
    int price;
    String title;
    String cover;
    /**
     * Kept as raw text; the getter and setter keep the underscore in their names to match this
     * field.
     */
    String expiration_date;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }
}
