/*
 * Holds a subscription product: a title, a description and the list of SubscribeProductItemBean
 * entries a user can buy. The setters keep references as given, and every field is null until set.
 */
package com.renleria.vgmagazine.bean.subscribe;

import java.util.List;

/**
 * A subscription product and its purchasable items.
 */
public class SubscribeProductBean {
    String title;
    String description;
    /**
     * Null, not an empty list, when never set.
     */
    List<SubscribeProductItemBean> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<SubscribeProductItemBean> getItems() {
        return items;
    }

    public void setItems(List<SubscribeProductItemBean> items) {
        this.items = items;
    }
}
