/*
 * Holds one timed switch entry: index, weekdayBits, hour and minute as bytes, enabledFlag and
 * switchAction as ints, plus a separate in-memory boolean enabled. writeToParcel sends the six
 * constructor values and TimeSwitcherCreator reads them back in the same order, so a copy arrives
 * with enabled false.
 */
package com.pelralia.kangtai.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeSwitcher implements Parcelable {
    private byte index;
    private byte weekdayBits;
    /**
     * enabledFlag and enabled are independent: no code here sets one from the other, so setEnabled
     * leaves getEnabledFlag unchanged and setEnabledFlag leaves isEnabled unchanged.
     */
    private int enabledFlag;
    private int switchAction;
    private byte hour;
    private byte minute;
    private boolean enabled = false;

    public TimeSwitcher(){
    }

    /**
     * Bits 0-6 of weekdayBits are the weekdays and bit 7 a flag; enabledFlag is 1 while the
     * timer is on, and switchAction 1 switches the plug on.
     */
    public TimeSwitcher(byte index, byte weekdayBits, int enabledFlag, int switchAction, byte hour, byte minute) {
        this.index = index;
        this.weekdayBits = weekdayBits;
        this.enabledFlag = enabledFlag;
        this.switchAction = switchAction;
        this.hour = hour;
        this.minute = minute;
    }

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public void setEnabledFlag(int enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setWeekdayBits(byte weekdayBits) {
        this.weekdayBits = weekdayBits;
    }

    public void setSwitchAction(int switchAction) {
        this.switchAction = switchAction;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public byte getWeekdayBits() {
        return weekdayBits;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public int getEnabledFlag() {
        return enabledFlag;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    public int getSwitchAction() {
        return switchAction;
    }

    public byte getHour() {
        return hour;
    }

    public byte getMinute() {
        return minute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order is byte, byte, int, int, byte, byte. Changing a type or position here without
        // the same change in TimeSwitcherCreator shifts every value after it.
        parcel.writeByte(index);
        parcel.writeByte(weekdayBits);
        parcel.writeInt(enabledFlag);
        parcel.writeInt(switchAction);
        parcel.writeByte(hour);
        parcel.writeByte(minute);
    }

    /**
     * Android finds the object that rebuilds TimeSwitcher instances through this field name.
     */
    public final static Creator CREATOR=new TimeSwitcherCreator();
}
