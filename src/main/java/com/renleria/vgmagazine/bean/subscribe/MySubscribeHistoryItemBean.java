package com.renleria.vgmagazine.bean.subscribe;

/**
 * One past subscription of the user.
 */
public class MySubscribeHistoryItemBean {
    /**
     * Only the title is kept for a past subscription. Null until set.
     */
    String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
