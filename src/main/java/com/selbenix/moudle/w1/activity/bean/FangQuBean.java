/*
 * Serializable settings record for one fangqu. It holds a custom name, sensorStatus, zoneNum,
 * attributes, status, the isArmDelay, isAlarmDelay, isWithinPolice and isOutsidePolice flags, and
 * the alarmDelayTime, armDelayTime and mingPoliceTime values. Each value is a raw String with no
 * parsing or range checks. Fields are public and can also be reached through the getters and
 * setters, and two methods flatten the flag and time fields into one string.
 */
package com.selbenix.moudle.w1.activity.bean;

import java.io.Serializable;

/**
 * Every field is a String, so the whole object can be written by Java serialization without any
 * custom handling.
 */
public class FangQuBean implements Serializable{
    public String name;//自定义名称

	public String sensorStatus;//探测器状态

	public String zoneNum;
	public String attributes;
    public String status;//防区状态
    public String isArmDelay;//布防延时
    public String isAlarmDelay;//报警延时
    public String isWithinPolice;//室内报警
    public String isOutsidePolice;//室外报警
    public String alarmDelayTime;//报警延时时间
    public String armDelayTime;//布防延时时间
    public String mingPoliceTime;//鸣笛时间

	public String getSensorStatus() {
		return sensorStatus;
	}

	public void setSensorStatus(String sensorStatus) {
		this.sensorStatus = sensorStatus;
	}

	public String getZoneNum() {
		return zoneNum;
	}

	public void setZoneNum(String zoneNum) {
		this.zoneNum = zoneNum;
	}

	public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsArmDelay() {
        return isArmDelay;
    }

    public void setIsArmDelay(String isArmDelay) {
        this.isArmDelay = isArmDelay;
    }

    public String getIsAlarmDelay() {
        return isAlarmDelay;
    }

    public void setIsAlarmDelay(String isAlarmDelay) {
        this.isAlarmDelay = isAlarmDelay;
    }

    public String getIsWithinPolice() {
        return isWithinPolice;
    }

    public void setIsWithinPolice(String isWithinPolice) {
        this.isWithinPolice = isWithinPolice;
    }

    public String getIsOutsidePolice() {
        return isOutsidePolice;
    }

    public void setIsOutsidePolice(String isOutsidePolice) {
        this.isOutsidePolice = isOutsidePolice;
    }

    public String getAlarmDelayTime() {
        return alarmDelayTime;
    }

    public void setAlarmDelayTime(String alarmDelayTime) {
        this.alarmDelayTime = alarmDelayTime;
    }

    public String getArmDelayTime() {
        return armDelayTime;
    }

    public void setArmDelayTime(String armDelayTime) {
        this.armDelayTime = armDelayTime;
    }

    public String getMingPoliceTime() {
        return mingPoliceTime;
    }

    public void setMingPoliceTime(String mingPoliceTime) {
        this.mingPoliceTime = mingPoliceTime;
    }

    /**
     * Joins nine fields in declaration order, from attributes through mingPoliceTime, with no
     * separator, leaving out name, sensorStatus and zoneNum. A null field becomes the text "null",
     * so attributes "1" and status "0" with everything else null gives a string that starts with
     * "10null".
     */
    @Override
    public String toString() {
        return attributes + status + isArmDelay + isAlarmDelay + isWithinPolice + isOutsidePolice + alarmDelayTime +
                armDelayTime + mingPoliceTime;
    }

    /**
     * Does the same join but stops after isOutsidePolice, so the three time fields are left out.
     * Without separators the parts can only be split back apart if each one has a fixed length;
     * for example, six one-character flags give a six-character string.
     */
    public String getAttributesString(){
		return attributes + status + isArmDelay + isAlarmDelay + isWithinPolice + isOutsidePolice;
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
