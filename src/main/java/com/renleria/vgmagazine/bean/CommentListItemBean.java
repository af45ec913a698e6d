/*
 * Plain holder of one parsed comment: author nickname, time, text and the author's thumbnail.
 * Every field is a string, and each stays null when the reply omits it.
 */
package com.renleria.vgmagazine.bean;

/**
 * A comment on a magazine; time is "yyyy-MM-dd HH:mm:ss".
 */
public class CommentListItemBean {
    String nickName;
    String time;
    String content;
    String userThumbnail;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserThumbnail() {
        return userThumbnail;
    }

    public void setUserThumbnail(String userThumbnail) {
        this.userThumbnail = userThumbnail;
    }
}
