package com.pelralia.kangtai.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Device from id and macAddress only. All other fields start at their
 * defaults.
 */
final class DeviceCreator implements Parcelable.Creator {

	public Device readFromParcel(Parcel parcel) {
		// The int comes before the String, as in Device.writeToParcel.
		int id = parcel.readInt();
		String mac = parcel.readString();
		Device device = new Device(id, mac);
		return device;
	}

	public Device[] createArray(int size) {
		return new Device[size];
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
