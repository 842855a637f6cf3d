/*
 * Mutable holder pairing a fangquName with its fangqunum and the deviceid it belongs to. Fields
 * start null and setters accept any string unchanged.
 */
package com.selbenix.moudle.w1.activity.bean;

public class FangQuNameBean {
    private String fangqunum;
    private String fangquName;
    private String deviceid;


    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getFangquName() {
        return fangquName;
    }

    public void setFangquName(String fangquName) {
        this.fangquName = fangquName;
    }

    public String getFangqunum() {
        return fangqunum;
    }

    public void setFangqunum(String fangqunum) {
        this.fangqunum = fangqunum;
    }

}
