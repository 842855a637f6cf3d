/*
 * Mutable record for one socket row: the title, onoff, alarmid, socketnum and socketname strings,
 * plus an ImageView reference. Every field starts null, and setters store values as given, with no
 * parsing of onoff or the number fields.
 */
package com.selbenix.moudle.w1.activity.bean;

import android.widget.ImageView;

public class SocketBean {
    /**
     * Holds a live view rather than image data, so the view's Context stays reachable for as long
     * as the bean is referenced.
     */
    private ImageView image;
    private String title;
    private String onoff;
    private String alarmid;
    private String socketnum;
    private String socketname;

    public String getSocketname() {
        return socketname;
    }

    public void setSocketname(String socketname) {
        this.socketname = socketname;
    }

    public String getAlarmid() {
        return alarmid;
    }

    public void setAlarmid(String alarmid) {
        this.alarmid = alarmid;
    }

    public String getSocketnum() {
        return socketnum;
    }

    public void setSocketnum(String socketnum) {
        this.socketnum = socketnum;
    }

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOnoff() {
        return onoff;
    }

    public void setOnoff(String onoff) {
        this.onoff = onoff;
    }
}
