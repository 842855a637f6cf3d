package com.selbenix.moudle.w1.activity.bean;

import java.io.Serializable;

/**
 * One timed arm/disarm entry (AutoArm1..4): time, index, state, week bits and the raw hex it came from.
 */
public class TimingBuCheFangBean implements Serializable {
    private String hour;
    private String min;
    private String num;
    private String zhuangtai;
    private String xingqi;
    private String weeks;
    private String beanHex;
    private String beanKey;

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getZhuangtai() {
        return zhuangtai;
    }

    public void setZhuangtai(String zhuangtai) {
        this.zhuangtai = zhuangtai;
    }

    public String getXingqi() {
        return xingqi;
    }

    public void setXingqi(String xingqi) {
        this.xingqi = xingqi;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getBeanHex() {
        return beanHex;
    }

    public void setBeanHex(String beanHex) {
        this.beanHex = beanHex;
    }

    public String getBeanKey() {
        return beanKey;
    }

    public void setBeanKey(String beanKey) {
        this.beanKey = beanKey;
    }
}
