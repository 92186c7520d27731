package com.pelralia.kangtai.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Anti-theft settings that can travel in a Parcel. Only mode, start time, end time and level are
 * written; enabled is not, so a copy read back always has enabled false.
 */
public class AntiThief implements Parcelable {
    private byte mode;
    private int startTime;
    private int endTime;
    private byte level;
    private boolean enabled = false;

    public AntiThief(){
    }

    public AntiThief(byte mode, int startTime, int endTime, byte level) {
        this.mode = mode;
        this.startTime = startTime;
        this.endTime = endTime;
        this.level = level;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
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

    public void setLevel(byte level) {
        this.level = level;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public byte getLevel() {
        return level;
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
        // The write order (byte, int, int, byte) must match AntiThiefCreator.readFromParcel
        // exactly, or every field after the first mismatch is misread.
        parcel.writeByte(mode);
        parcel.writeInt(startTime);
        parcel.writeInt(endTime);
        parcel.writeByte(level);
    }

     public final static Creator CREATOR=new AntiThiefCreator();
}
