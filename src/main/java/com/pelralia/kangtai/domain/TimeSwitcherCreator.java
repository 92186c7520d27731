/*
 * Rebuilds a TimeSwitcher from a Parcel by reading the six values that TimeSwitcher.writeToParcel
 * wrote and handing them to the six-argument constructor, so enabled on the result is false.
 */
package com.pelralia.kangtai.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class TimeSwitcherCreator implements Parcelable.Creator {

        public TimeSwitcher readFromParcel(Parcel parcel) {
            byte index = parcel.readByte();
            byte weekdayBits = parcel.readByte();
            int enabledFlag = parcel.readInt();
            int switchAction = parcel.readInt();
            // hour is read before minute, matching the writer; swapping these two reads
            // would silently exchange the values.
            byte hour = parcel.readByte();
            byte minute = parcel.readByte();
            return new TimeSwitcher(index,weekdayBits,enabledFlag,switchAction,hour,minute);
        }
        
        /**
         * Returns an array of the requested size that holds only nulls; newArray passes it on as
         * Object[], which Java array covariance allows.
         */
        public TimeSwitcher[] createArray(int size) {
            return new TimeSwitcher[size];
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
