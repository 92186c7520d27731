package com.pelralia.kangtai.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Timer schedule carried in a Parcel. enabled is not written, so a copy read back always has
 * enabled false.
 */
public class TimeSwitcher implements Parcelable {
    private byte startHour;
    private byte startMinute;
    private int onDuration;
    private int offDuration;
    private byte weekdays;
    private byte repeatMode;
    private boolean enabled = false;

    public TimeSwitcher(){
    }

    /**
     * The last argument is stored as repeatMode.
     */
    public TimeSwitcher(byte startHour, byte startMinute, int onDuration, int offDuration, byte weekdays, byte switchMode) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.onDuration = onDuration;
        this.offDuration = offDuration;
        this.weekdays = weekdays;
        this.repeatMode = switchMode;
    }

    public byte getStartHour() {
        return startHour;
    }

    public void setStartHour(byte startHour) {
        this.startHour = startHour;
    }

    public void setOnDuration(int onDuration) {
        this.onDuration = onDuration;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStartMinute(byte startMinute) {
        this.startMinute = startMinute;
    }

    public void setOffDuration(int offDuration) {
        this.offDuration = offDuration;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public byte getStartMinute() {
        return startMinute;
    }

    public void setWeekdays(byte weekdays) {
        this.weekdays = weekdays;
    }

    public int getOnDuration() {
        return onDuration;
    }

    public void setRepeatMode(byte repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getOffDuration() {
        return offDuration;
    }

    public byte getWeekdays() {
        return weekdays;
    }

    public byte getRepeatMode() {
        return repeatMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order is byte, byte, int, int, byte, byte. TimeSwitcherCreator must read back in the
        // same order.
        parcel.writeByte(startHour);
        parcel.writeByte(startMinute);
        parcel.writeInt(onDuration);
        parcel.writeInt(offDuration);
        parcel.writeByte(weekdays);
        parcel.writeByte(repeatMode);
    }

    public final static Creator CREATOR=new TimeSwitcherCreator();
}
