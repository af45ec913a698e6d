/*
 * Category reply: a status and the list of categories. The list stays null when the reply carries
 * none.
 */
package com.renleria.vgmagazine.bean;

import java.util.List;

/**
 * The magazine categories of the shop's drop-down.
 */
public class BookTypeListBean {
    int status;
    List<BookTypeListItemBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<BookTypeListItemBean> getData() {
        return data;
    }

    public void setData(List<BookTypeListItemBean> data) {
        this.data = data;
    }
}
