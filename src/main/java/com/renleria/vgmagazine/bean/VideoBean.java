/*
 * Holds one video's title, address and thumbnail as plain mutable String fields; it implements
 * Serializable, so the whole object can be written to a stream and read back with all three
 * fields.
 */
package com.renleria.vgmagazine.bean;

import java.io.Serializable;

/**
 * A video of a magazine, opened in the web view.
 */
public class VideoBean implements Serializable {
    String title;
    String url;
    String thumbnail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns whatever was last set, with no check, so it is null if the address was never set.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
