/*
 * Holds one subscription history entry: startSunbTime and endSunbTime are stored as strings and
 * duration as an int. The getters and setters do no parsing, conversion or validation.
 */
package com.renleria.vgmagazine.bean.setting;

public class SubscribeHistoryBean {
    private String startSunbTime;
    private String endSunbTime;
    private int duration;

    public SubscribeHistoryBean() {
    }

    public String getStartSunbTime() {
        return startSunbTime;
    }

    public void setStartSunbTime(String startSunbTime) {
        this.startSunbTime = startSunbTime;
    }

    public String getEndSunbTime() {
        return endSunbTime;
    }

    public void setEndSunbTime(String endSunbTime) {
        this.endSunbTime = endSunbTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
