/*
 * Parcelable holder for one timing entry: the time, on/off, weeks, weeknum and key strings, plus
 * two Boolean flags. writeToParcel and the private Parcel constructor must keep the same field
 * order: four strings, two flag bytes, then key. Android rebuilds instances through CREATOR. A
 * round trip never yields a null flag, because both null and false are written as a zero byte and
 * read back as false.
 */
package com.selbenix.moudle.s72;

import android.os.Parcel;
import android.os.Parcelable;

public class TimingBean implements Parcelable{
	public String time;
	public String onoff;
	public String weeks;
	public String weeknum;
	public String key;
	/**
	 * Boxed Booleans: a null here is written as false by writeToParcel.
	 */
	public Boolean powerSaving;
	public Boolean isSet;

	public TimingBean() {
		super();
	}
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getOnoff() {
		return onoff;
	}

	public void setOnoff(String onoff) {
		this.onoff = onoff;
	}

	public String getWeeks() {
		return weeks;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	public String getWeeknum() {
		return weeknum;
	}

	public void setWeeknum(String weeknum) {
		this.weeknum = weeknum;
	}

	/**
	 * The shineng accessors read and write the powerSaving field, and toString prints it under
	 * that same name.
	 */
	public Boolean getShineng() {
		return powerSaving;
	}

	public void setShineng(Boolean shineng) {
		this.powerSaving = shineng;
	}
	
	public Boolean getIsSet() {
		return isSet;
	}

	public void setIsSet(Boolean isSet) {
		this.isSet = isSet;
	}
	
	@Override
	public String toString() {
		return "TimingBean [time=" + time + ", onoff=" + onoff + ", weeks="
				+ weeks + ", weeknum=" + weeknum + ", shineng=" + powerSaving
				+ ", key =" + key + ", isSet =" + isSet + "]";
	}

	 /**
	  * Reads fields in the exact order writeToParcel writes them; changing one side alone shifts
	  * every later read.
	  */
	 private TimingBean (Parcel in)  
	 { 
		 this.time = in.readString();
		 this.onoff = in.readString();
		 this.weeks = in.readString();
		 this.weeknum = in.readString();
		 // Any nonzero byte reads as true, matching the 1 or 0 writeToParcel writes.
		 this.powerSaving = in.readByte() != 0;
		 this.isSet = in.readByte() != 0;
		 this.key = in.readString();
	 }
	 
	 public static final Creator<TimingBean> CREATOR = new Creator<TimingBean>() 
	 { 
		@Override 
		public TimingBean createFromParcel(Parcel in) 
		{ 
			return new TimingBean(in); 
		} 
		
		@Override 
		public TimingBean[] newArray(int size) 
		{ 
			// Returns an array with every slot null, for Android to fill.
			return new TimingBean[size]; 
		} 
	 };  
	
	@Override 
	public int describeContents() 
	{ 
		// Zero means the parcel carries no special objects such as file descriptors.
		return 0; 
	} 
	
	@Override 
	public void writeToParcel(Parcel out, int flags) 
	{  
		 out.writeString(this.time);
		 out.writeString(this.onoff);
		 out.writeString(this.weeks);
		 out.writeString(this.weeknum);
		 // A powerSaving or isSet that was never set is written as false.
		 out.writeByte((byte) (Boolean.TRUE.equals(this.powerSaving) ? 1 : 0));	
		 out.writeByte((byte) (Boolean.TRUE.equals(this.isSet) ? 1 : 0));	
		 out.writeString(this.key);
	}  
	

}
