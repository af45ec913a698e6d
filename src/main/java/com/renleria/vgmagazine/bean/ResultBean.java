/*
 * Wraps a single message string, which is null until setMessage is called.
 */
package com.renleria.vgmagazine.bean;

public class ResultBean {

    String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
