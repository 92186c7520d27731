package com.pelralia.kangtai.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Countdown settings that can travel in a Parcel. The running flag is not written, so a copy read
 * back always has running false.
 */
public class CountDown implements Parcelable {
    private byte hours;
    private byte minutes;
    private int delay;
    private int duration;
    private boolean running = false;

    public CountDown(){
    }

    public CountDown(byte hours, byte minutes, int delay, int duration) {
        this.hours = hours;
        this.minutes = minutes;
        this.delay = delay;
        this.duration = duration;
    }


    public byte getHours() {
        return hours;
    }

    public void setHours(byte hours) {
        this.hours = hours;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public byte getMinutes() {
        return minutes;
    }

    public void setMinutes(byte minutes) {
        this.minutes = minutes;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDuration() {
        return duration;
    }

    public int getDelay() {
        return delay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order is hours, minutes, delay, duration; CountDownCreator reads in this same sequence,
        // so the two must change together.
        parcel.writeByte(hours);
        parcel.writeByte(minutes);
        parcel.writeInt(delay);
        parcel.writeInt(duration);
    }

    public final static Creator CREATOR=new CountDownCreator();
}
