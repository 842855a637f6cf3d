/*
 * Plain mutable holder for one sensor's settings: a display name, added, enable and push flags,
 * whether a fixed tune applies, an integer key, a music index, a normal flag, and alarm tone and
 * model strings. Each field has only a getter and a setter with no checks, so fields hold null,
 * false or 0 until set and any int is accepted.
 */
package com.selbenix.moudle.wm522.entity;

public class SensorEntity {

    private String name;

    private boolean added;

    private boolean enable;

    private boolean push;
    /**
     * The fixed-music flag and musicIndex are stored independently; nothing here ties one to the
     * other or range-checks the index.
     */
    private boolean fixMusic;
    private int key;

    private int musicIndex;
    private boolean normal;
    private String alarmTone;
    private String sensorModel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isPush() {
        return push;
    }

    public void setPush(boolean push) {
        this.push = push;
    }
    public boolean isFixMusic() {
        return fixMusic;
    }

    public void setFixMusic(boolean fixMusic) {
        this.fixMusic = fixMusic;
    }
    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getMusicIndex() {
        return musicIndex;
    }

    public void setMusicIndex(int musicIndex) {
        this.musicIndex = musicIndex;
    }

    public boolean isNormal() {
        return normal;
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }

    public String getAlarmTone() {
        return alarmTone;
    }

    public void setAlarmTone(String alarmTone) {
        this.alarmTone = alarmTone;
    }

    public String getSensorModel() {
        return sensorModel;
    }

    public void setSensorModel(String sensorModel) {
        this.sensorModel = sensorModel;
    }

}
