/*
 * Rebuilds a CountDown by reading two bytes and then two ints, matching CountDown.writeToParcel,
 * and passing them to the four-argument constructor.
 */
package com.pelralia.kangtai.domain;

import android.os.Parcel;
import android.os.Parcelable;

final class CountDownCreator implements Parcelable.Creator {

        public CountDown readFromParcel(Parcel parcel) {
            byte h = parcel.readByte();
            byte m = parcel.readByte();
            int de = parcel.readInt();
            int du = parcel.readInt();
            // h, m, de and du fill index, flag, switchAction and duration by position.
            CountDown cd = new CountDown(h, m, de, du);
            return cd;
        }

        /**
         * Returns an array of nulls of the requested size for Parcel to fill.
         */
        public CountDown[] createArray(int size) {
            return new CountDown[size];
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
