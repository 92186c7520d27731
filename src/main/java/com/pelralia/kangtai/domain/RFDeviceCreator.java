package com.pelralia.kangtai.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds an RFDevice from a Parcel in the order RFDevice.writeToParcel wrote it.
 */
final class RFDeviceCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        // Each read must match RFDevice.writeToParcel in type and order. Swapping two reads of the
        // same type mixes the values without an error.
        int deviceCode = parcel.readInt();
        String mac = parcel.readString();
        String name = parcel.readString();
        String image = parcel.readString();
        int type = parcel.readInt();
        String addressCode = parcel.readString();
        int orderNumber = parcel.readInt();
        return new RFDevice(deviceCode, mac, name, image, type, addressCode, orderNumber);
    }

    @Override
    public Object[] newArray(int size) {
        // Typed as RFDevice[], so arrays of devices read back as that type.
        return new RFDevice[size];
    }

}
