/*
 * Unlike BaseBean, data is typed as String here, so the message can be read directly without a
 * second parse.
 */
package com.renleria.vgmagazine.bean;

/**
 * A reply whose data is a plain text message.
 */
public class StringBean {
    int status;
    String error;
    String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
