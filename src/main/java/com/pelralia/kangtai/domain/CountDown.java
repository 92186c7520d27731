/*
 * Holds one countdown entry: an index and a flag as bytes, a switchAction and a duration as ints,
 * and an in-memory running flag. writeToParcel and CountDownCreator carry the first four values,
 * so a copy read back has running false.
 */
package com.pelralia.kangtai.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class CountDown implements Parcelable {
    private byte index;
    private byte flag;
    private int switchAction;
    private int duration;
    /**
     * running starts false and only setRunning changes it; neither constructor touches it.
     */
    private boolean running = false;

    public CountDown(){
    }

    public CountDown(byte index, byte flag, int switchAction, int duration) {
        this.index = index;
        this.flag = flag;
        this.switchAction = switchAction;
        this.duration = duration;
    }


    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setSwitchAction(int switchAction) {
        this.switchAction = switchAction;
    }

    public int getDuration() {
        return duration;
    }

    public int getSwitchAction() {
        return switchAction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order is index, flag, switchAction, duration; CountDownCreator reads in this same sequence,
        // so the two must change together.
        parcel.writeByte(index);
        parcel.writeByte(flag);
        parcel.writeInt(switchAction);
        parcel.writeInt(duration);
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild CountDown objects from a Parcel.
     */
    public final static Creator CREATOR=new CountDownCreator();
}
