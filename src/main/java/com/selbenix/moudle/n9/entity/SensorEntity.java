package com.selbenix.moudle.n9.entity;

import java.io.Serializable;

/**
 * One N9 zone with its two sensors, as read from Zone%dAttr, ZoneName%d and SensorBatt. A screen
 * changes a clone and sends its toCMDString(), so the shown zone keeps the device's last report.
 */
public class SensorEntity implements Serializable, Cloneable {
    private int sensorPos;
    private int intervalTime;
    private int remindTimes;
    private int musicIdx;
    private int sensorBatt1;
    private int sensorBatt2;
    private String zoneName;
    private boolean alarmSwitch;
    private boolean pushSwitch;
    private boolean added1;
    private boolean added2;
    private boolean online1;
    private boolean online2;
    private boolean iscomein1;
    private boolean iscomein2;
    private boolean sound;

    public int getSensorPos() {
        return sensorPos;
    }

    public void setSensorPos(int sensorPos) {
        this.sensorPos = sensorPos;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getRemindTimes() {
        return remindTimes;
    }

    public void setRemindTimes(int remindTimes) {
        this.remindTimes = remindTimes;
    }

    public int getMusicIdx() {
        return musicIdx;
    }

    public void setMusicIdx(int musicIdx) {
        this.musicIdx = musicIdx;
    }

    public int getSensorBatt1() {
        return sensorBatt1;
    }

    public void setSensorBatt1(int sensorBatt1) {
        this.sensorBatt1 = sensorBatt1;
    }

    public int getSensorBatt2() {
        return sensorBatt2;
    }

    public void setSensorBatt2(int sensorBatt2) {
        this.sensorBatt2 = sensorBatt2;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public boolean isAlarmSwitch() {
        return alarmSwitch;
    }

    public void setAlarmSwitch(boolean alarmSwitch) {
        this.alarmSwitch = alarmSwitch;
    }

    public boolean isPushSwitch() {
        return pushSwitch;
    }

    public void setPushSwitch(boolean pushSwitch) {
        this.pushSwitch = pushSwitch;
    }

    public boolean isAdded1() {
        return added1;
    }

    public void setAdded1(boolean added1) {
        this.added1 = added1;
    }

    public boolean isAdded2() {
        return added2;
    }

    public void setAdded2(boolean added2) {
        this.added2 = added2;
    }

    public boolean isOnline1() {
        return online1;
    }

    public void setOnline1(boolean online1) {
        this.online1 = online1;
    }

    public boolean isOnline2() {
        return online2;
    }

    public void setOnline2(boolean online2) {
        this.online2 = online2;
    }

    public boolean isIscomein1() {
        return iscomein1;
    }

    public void setIscomein1(boolean iscomein1) {
        this.iscomein1 = iscomein1;
    }

    public boolean isIscomein2() {
        return iscomein2;
    }

    public void setIscomein2(boolean iscomein2) {
        this.iscomein2 = iscomein2;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    @Override
    public SensorEntity clone() {
        try {
            return (SensorEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The zone's 24 attribute bits, first bit first: 6 unused, come-in of sensor 2 and 1 (0 = in),
     * remind times - 1 (2 bits), online and added of sensor 2, online and added of sensor 1,
     * interval - 1 (2 bits), push, alarm, music (6 bits: the tune, plus 17 when the sound is off;
     * 35 stays 35).
     */
    public String toCMDString() {
        int music = musicIdx >= 35 ? 35 : (sound ? musicIdx : musicIdx + 17);
        return "000000" + bit(!iscomein2) + bit(!iscomein1) + bits(remindTimes - 1, 2) + bit(online2) + bit(added2)
                + bit(online1) + bit(added1) + bits(intervalTime - 1, 2) + bit(pushSwitch) + bit(alarmSwitch)
                + bits(music, 6);
    }

    private static String bit(boolean on) {
        return on ? "1" : "0";
    }

    private static String bits(int value, int width) {
        String text = Integer.toBinaryString(value & ((1 << width) - 1));
        while (text.length() < width) {
            text = "0" + text;
        }
        return text;
    }
}
