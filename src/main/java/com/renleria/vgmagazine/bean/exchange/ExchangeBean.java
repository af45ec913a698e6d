/*
 * Describes one exchange record: an int type, a code string, a date string, a BookDetailBean and a
 * SubscribeProductItemBean. The class is marked Serializable and has only plain accessors.
 */
package com.renleria.vgmagazine.bean.exchange;

import com.renleria.vgmagazine.bean.BookDetailBean;
import com.renleria.vgmagazine.bean.subscribe.SubscribeProductItemBean;

import java.io.Serializable;

public class ExchangeBean implements Serializable {

    /**
     * Nothing in this class ties exchange_type to which of exchange_book or exchange_product is
     * filled. Both are set independently and stay null until assigned, so callers must check each
     * one.
     */
    int exchange_type;
    String exchange_code;
    String exchange_date;
    BookDetailBean exchange_book;
    SubscribeProductItemBean exchange_product;

    public int getExchange_type() {
        return exchange_type;
    }

    public void setExchange_type(int exchange_type) {
        this.exchange_type = exchange_type;
    }

    public String getExchange_code() {
        return exchange_code;
    }

    public void setExchange_code(String exchange_code) {
        this.exchange_code = exchange_code;
    }

    public String getExchange_date() {
        return exchange_date;
    }

    public void setExchange_date(String exchange_date) {
        this.exchange_date = exchange_date;
    }

    public BookDetailBean getExchange_book() {
        return exchange_book;
    }

    public void setExchange_book(BookDetailBean exchange_book) {
        this.exchange_book = exchange_book;
    }

    public SubscribeProductItemBean getExchange_product() {
        return exchange_product;
    }

    public void setExchange_product(SubscribeProductItemBean exchange_product) {
        this.exchange_product = exchange_product;
    }

}
