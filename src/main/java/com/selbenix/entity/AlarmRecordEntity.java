/*
 * Holds one alarm record as nine strings, a numeric id and a read flag, and lets it pass between
 * Android components inside a Parcel. writeToParcel writes the nine strings in declaration order,
 * then the long, then the byte. The Parcel constructor reads them back in exactly that order, and
 * CREATOR calls that constructor when the framework rebuilds the object. Any field added or
 * reordered must change both methods together, or later values land in the wrong fields.
 */
package com.selbenix.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AlarmRecordEntity implements Parcelable {

    private String deviceType;//防区类型

    private String deviceMac;

    private String deviceAlias;

    private String alarmParam;//防区号

    private String alarmContent;//防区信息

    private String alarmTime;//告警时间
    
    private String alarmWholeMsg;//完整的告警信息

    private String alarmWholeModule;//完整的告警模式

    private String alarmWholeTime;//完整的告警时间

    /**
     * Defaults to 0 when setId is never called, and that 0 is written to the parcel like any other
     * value.
     */
    private long id;

    /**
     * Kept as a byte rather than a boolean so it maps directly onto writeByte/readByte; the setter
     * accepts any byte value without checking it.
     */
    private byte isRead;//是否已读

    public byte getIsRead() {
        return isRead;
    }

    public void setIsRead(byte isRead) {
        this.isRead = isRead;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public String getAlarmParam() {
        return alarmParam;
    }

    public void setAlarmParam(String alarmParam) {
        this.alarmParam = alarmParam;
    }

    public String getAlarmContent() {
        return alarmContent;
    }

    public void setAlarmContent(String alarmContent) {
        this.alarmContent = alarmContent;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getAlarmWholeMsg() {
        return alarmWholeMsg;
    }

    public void setAlarmWholeMsg(String alarmWholeMsg) {
        this.alarmWholeMsg = alarmWholeMsg;
    }

    public String getAlarmWholeTime() {
        return alarmWholeTime;
    }

    public void setAlarmWholeTime(String alarmWholeTime) {
        this.alarmWholeTime = alarmWholeTime;
    }

    public String getAlarmWholeModule() {
        return alarmWholeModule;
    }

    public void setAlarmWholeModule(String alarmWholeModule) {
        this.alarmWholeModule = alarmWholeModule;
    }

    @Override
    public String toString() {
        // Every field is included, with id and isRead printed as numbers; a null string prints
        // inside quotes, so an unset MAC shows as deviceMac='null'.
        return "AlarmRecordEntity{" +
                "deviceType='" + deviceType + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", deviceAlias='" + deviceAlias + '\'' +
                ", alarmParam='" + alarmParam + '\'' +
                ", alarmContent='" + alarmContent + '\'' +
                ", alarmTime='" + alarmTime + '\'' +
                ", alarmWholeMsg='" + alarmWholeMsg + '\'' +
                ", alarmWholeModule='" + alarmWholeModule + '\'' +
                ", alarmWholeTime='" + alarmWholeTime + '\'' +
                ", id=" + id +
                ", isRead=" + isRead +
                '}';
    }

    /**
     * Leaves every string null, id at 0 and isRead at 0 until the setters fill them.
     */
    public AlarmRecordEntity() {

    }

    /**
     * The read order must mirror writeToParcel exactly. A null written by writeString comes back
     * as null from readString, so unset fields survive the round trip.
     */
    public AlarmRecordEntity(Parcel parcel) {
        deviceType = parcel.readString();
        deviceMac = parcel.readString();
        deviceAlias = parcel.readString();
        alarmParam = parcel.readString();
        alarmContent = parcel.readString();
        alarmTime = parcel.readString();
        alarmWholeMsg = parcel.readString();
        alarmWholeModule = parcel.readString();
        alarmWholeTime = parcel.readString();
        id = parcel.readLong();
        isRead = parcel.readByte();
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings, a long and a byte are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(deviceType);
        parcel.writeString(deviceMac);
        parcel.writeString(deviceAlias);
        parcel.writeString(alarmParam);
        parcel.writeString(alarmContent);
        parcel.writeString(alarmTime);
        parcel.writeString(alarmWholeMsg);
        parcel.writeString(alarmWholeModule);
        parcel.writeString(alarmWholeTime);
        parcel.writeLong(id);
        parcel.writeByte(isRead);
    }

    /**
     * The framework finds this field by its exact name, CREATOR, so it must stay public, static
     * and final.
     */
    public static final Parcelable.Creator<AlarmRecordEntity> CREATOR = new Parcelable.Creator<AlarmRecordEntity>() {
        @Override
        public AlarmRecordEntity createFromParcel(Parcel parcel) {
            return new AlarmRecordEntity(parcel);
        }
        @Override
        public AlarmRecordEntity[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; the framework fills
            // them afterwards.
            return new AlarmRecordEntity[size];
        }
    };
}
