/*
 * Rebuilds an AntiThief from a Parcel by reading its four written values and passing them to the
 * four-argument constructor. The array methods give Parcel typed arrays to fill.
 */
package com.pelralia.kangtai.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class AntiThiefCreator implements Parcelable.Creator {

    public AntiThief readFromParcel(Parcel parcel) {
        // Reads flag, start, end, then repeat; reordering any read shifts every field after it.
        byte m = parcel.readByte();
        int st = parcel.readInt();
        int et = parcel.readInt();
        byte l = parcel.readByte();
        // m, st, et and l go to flag, startTime, endTime and repeat by constructor position.
        AntiThief at = new AntiThief(m, st, et, l);
        return at;
    }
    
    public AntiThief[] createArray(int size) {
        return new AntiThief[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

}
