/*
 * Wraps a single message string, which is null until setMessage is called.
 */
package com.renleria.vgmagazine.bean;

public class CommentCountBean {

    String message;
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
}
