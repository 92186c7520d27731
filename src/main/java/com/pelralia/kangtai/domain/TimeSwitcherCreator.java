package com.pelralia.kangtai.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds TimeSwitcher by mirroring its writeToParcel order.
 */
final class TimeSwitcherCreator implements Parcelable.Creator {

        public TimeSwitcher readFromParcel(Parcel parcel) {
            byte sh = parcel.readByte();
            byte sm = parcel.readByte();
            int on = parcel.readInt();
            int off = parcel.readInt();
            // weekdays is read before repeat mode, matching the writer; swapping these two reads
            // would silently exchange the values.
            byte wk = parcel.readByte();
            byte sw = parcel.readByte();
            TimeSwitcher s = new TimeSwitcher(sh,sm,on,off,wk,sw);
            return s;
        }
        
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
