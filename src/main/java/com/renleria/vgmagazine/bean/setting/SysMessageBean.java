/*
 * Holds one system message: its publish time as text, its content, and an int type that makes it a
 * notice (3) or an attention (any other value).
 */
package com.renleria.vgmagazine.bean.setting;

/**
 * A system message; type 3 is a notice, any other an attention.
 */
public class SysMessageBean {
    String publishTime;
    String content;
    /**
     * Reads 0 when never set, which counts as an attention, not a notice.
     */
    int type;

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
