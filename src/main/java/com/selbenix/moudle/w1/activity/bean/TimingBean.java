package com.selbenix.moudle.w1.activity.bean;

/**
 * One timed outlet entry (AutoSwitch1..4). Its frame is the timed arm/disarm one plus the outlet
 * number, so it keeps those fields and adds on/off text and whether the entry is enabled.
 */
public class TimingBean extends TimingBuCheFangBean {
    private String onoff;
    private boolean enable;

    public String getOnoff() {
        return onoff;
    }

    public void setOnoff(String onoff) {
        this.onoff = onoff;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
