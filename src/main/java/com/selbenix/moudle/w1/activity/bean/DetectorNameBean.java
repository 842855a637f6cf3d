/*
 * Plain mutable holder that pairs a detectornum and detectorname with the fangqunum and deviceid
 * they were stored under. Nothing is validated or defaulted, so each field stays null until its
 * setter runs, and any string, including an empty one, is accepted as given.
 */
package com.selbenix.moudle.w1.activity.bean;

public class DetectorNameBean {
    private String fangqunum;
    private String detectornum;
    private String detectorname;
    private String deviceid;


    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getFangqunum() {
        return fangqunum;
    }

    public void setFangqunum(String fangqunum) {
        this.fangqunum = fangqunum;
    }

    public String getDetectornum() {
        return detectornum;
    }

    public void setDetectornum(String detectornum) {
        this.detectornum = detectornum;
    }

    public String getDetectorname() {
        return detectorname;
    }

    public void setDetectorname(String detectorname) {
        this.detectorname = detectorname;
    }
}
