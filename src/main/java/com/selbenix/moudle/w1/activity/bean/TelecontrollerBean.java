package com.selbenix.moudle.w1.activity.bean;

import java.io.Serializable;

/**
 * One remote fob row: Study "1" when learned, Sound "1" when its beep is on.
 */
public class TelecontrollerBean implements Serializable {
    private String study;
    private String sound;

    public String getStudy() {
        return study;
    }

    public void setStudy(String study) {
        this.study = study;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }
}
