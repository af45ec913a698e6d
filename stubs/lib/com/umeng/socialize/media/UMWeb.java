// Stand-in for media.UMWeb of the Umeng share SDK (com.umeng.socialize), written from its callers.
package com.umeng.socialize.media;

/** A link to share, shown as a card with title, description and thumbnail. */
public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }
}
