/*
 * One page of a magazine list reply, with status, error text and paging.
 */
package com.renleria.vgmagazine.bean;

import java.util.List;

/**
 * A page of magazines: the shop list, search results and the user's shelf.
 */
public class MagazineListBean {
    int status;
    String error;
    /**
     * How many pages the list has in all, so a caller can stop asking for more once it reaches the
     * last one.
     */
    int totalPage;
    List<MagazineListItemBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<MagazineListItemBean> getData() {
        return data;
    }

    public void setData(List<MagazineListItemBean> data) {
        this.data = data;
    }
}
