/*
 * Holds a purchase promotion in two layers: the outer bean wraps a single ContentBean, and
 * ContentBean carries the offer's title, description and list of HeaderPurchaseItemBean levels.
 * Every field stays null until set, so readers must check content and level before using them.
 */
package com.renleria.vgmagazine.bean.promotions;

import java.util.List;

/**
 * A "purchase" promotion: a subscription offer with its levels.
 */
public class HeaderPurchaseBean {
    ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    /** The offer: title, description and the levels to choose from. */
    public static class ContentBean {
        String title;
        String description;
        /**
         * Each entry is one level the user can choose; the setter keeps the list reference as
         * given, so later changes the caller makes to that list show up here.
         */
        List<HeaderPurchaseItemBean> level;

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

        public List<HeaderPurchaseItemBean> getLevel() {
            return level;
        }

        public void setLevel(List<HeaderPurchaseItemBean> level) {
            this.level = level;
        }
    }
}
