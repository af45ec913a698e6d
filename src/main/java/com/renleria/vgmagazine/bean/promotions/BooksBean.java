package com.renleria.vgmagazine.bean.promotions;

/**
 * A "book" promotion: content is the book id.
 */
public class BooksBean {
    /**
     * Null until set. The id is kept as text and is not parsed here.
     */
    String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
