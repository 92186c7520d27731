/*
 * Holds one anti-theft setting as a flag byte, start and end ints, a repeat byte and an in-memory
 * enabled flag, each with a plain getter and setter. It crosses a Parcel through writeToParcel and
 * AntiThiefCreator, which must agree on the order and type of every value.
 */
package com.pelralia.kangtai.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Anti-theft settings that can travel in a Parcel. Only flag, start time, end time and repeat are
 * written; enabled is not, so a copy read back always has enabled false.
 */
public class AntiThief implements Parcelable {
    private byte flag;
    private int startTime;
    private int endTime;
    private byte repeat;
    private boolean enabled = false;

    public AntiThief(){
    }

    public AntiThief(byte flag, int startTime, int endTime, byte repeat) {
        this.flag = flag;
        this.startTime = startTime;
        this.endTime = endTime;
        this.repeat = repeat;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setRepeat(byte repeat) {
        this.repeat = repeat;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public byte getRepeat() {
        return repeat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written as byte, int, int, byte, and the reader must use the same types, since reading
        // an int where a byte was written misaligns every value after it.
        parcel.writeByte(flag);
        parcel.writeInt(startTime);
        parcel.writeInt(endTime);
        parcel.writeByte(repeat);
    }

     /**
      * Android finds the object that rebuilds AntiThief instances by looking up this public static
      * field under the name CREATOR.
      */
     public final static Creator CREATOR=new AntiThiefCreator();
}
