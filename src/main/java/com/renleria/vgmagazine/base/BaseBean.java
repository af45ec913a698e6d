package com.renleria.vgmagazine.base;

/**
 * The envelope every server reply is parsed into. data keeps the payload as parsed JSON, so its
 * toString() gives the payload's JSON text for a second parse.
 */
public class BaseBean {
    /**
     * A status missing from the reply stays 0, which setVersionResult counts as success, so data
     * is checked too.
     */
    int status;
    int code;
    Object data;
    String error;
    /**
     * These paging fields stay 0 and false when a reply does not carry them.
     */
    int totalPage;
    boolean has_more;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }
}
