/*
 * Holds a content string plus two thumbnail strings, one for each device named in the field names.
 */
package com.renleria.vgmagazine.bean;

public class PromotionDetailBean {

    /**
     * The accessors capitalize the first letter after get or set, as in getIPhone_thumbnail, which
     * differs from the field's lowercase i.
     */
    String iPhone_thumbnail, iPad_thumbnail;
    String content;

    public String getIPhone_thumbnail() {
        return iPhone_thumbnail;
    }

    public void setIPhone_thumbnail(String iPhone_thumbnail) {
        this.iPhone_thumbnail = iPhone_thumbnail;
    }

    public String getIPad_thumbnail() {
        return iPad_thumbnail;
    }

    public void setIPad_thumbnail(String iPad_thumbnail) {
        this.iPad_thumbnail = iPad_thumbnail;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
