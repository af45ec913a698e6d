package com.renleria.vgmagazine.bean.promotions;

/**
 * The data of a subscribe reply.
 */
public class SubscribeBean {
    /**
     * The text carried by the reply. Null until set.
     */
    String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
