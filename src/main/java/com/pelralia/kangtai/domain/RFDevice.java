/*
 * Holds one RF device's code, macAddress, name, image, type, addressCode and order number, plus
 * enabled, visibility and sync fields and a raw list of sub-devices. parseRFDevices builds
 * instances from a JSON reply. DeviceManager caches them and looks them up by addressCode, and
 * RFDeviceRegistry records when each object is first seen.
 */
package com.pelralia.kangtai.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.pelralia.droid.c.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An RF device record. Parceling keeps only the seven constructor fields; enabled, visible, deletedFlag,
 * syncFlag, operationType, lastOperation and subDevices are lost.
 */
public class RFDevice implements Parcelable{

    /**
     * deviceCode is never read from JSON, so parsed instances keep 0 unless setDeviceCode runs.
     */
    private int deviceCode;
    private String macAddress;
	private String deviceName;
	private String imageName;
    private int type;
    private String addressCode;
    private int orderNumber;
    private boolean enabled;
	private long lastOperation;
    private int operationType;
    private int syncFlag;
    private int deletedFlag;
    /**
     * subDevices is a raw List and stays null until setSubDevices runs; getSubDevices returns that
     * same object.
     */
    private List subDevices;
    private boolean visible;

	/**
	 * No equals or hashCode is defined, so two RFDevice objects count as equal only when they are
	 * the same object, and RFDeviceRegistry's map keys behave by identity.
	 */
	public RFDevice () {
        enabled = false;
        visible = false;
	}
	
	/**
	 * Sets exactly the seven values that writeToParcel sends; enabled and visible keep the Java
	 * default of false.
	 */
	public RFDevice(int deviceCode, String macAddress, String deviceName, String imageName,
                        int type, String addressCode, int orderNumber) {
        this.deviceCode = deviceCode;
		this.macAddress = macAddress;
        this.deviceName = deviceName;
        this.imageName = imageName;
        this.type = type;
        this.addressCode = addressCode;
        this.orderNumber = orderNumber;
	}
	
	/**
	 * Follows the same flow as Device.parseDevices: a JSON object with a "list" array gives one
	 * RFDevice per element, absent keys become "" or 0, and a JSONException is logged under
	 * "RFDevice" while whatever was built so far is returned. For
	 * {"list":[{"addressCode":"01","type":3}]}, the result is one RFDevice with addressCode "01",
	 * type 3, empty names and orderNumber 0.
	 */
	public static List parseRFDevices(String json) {
        List list = new ArrayList();
		if (!StringUtil.isEmptyJson(json)) {
			try {
				JSONObject jso = new JSONObject(json);
				if (jso != null) {
					JSONArray array = jso.optJSONArray("list");
					if (array != null) {
						int len = array.length();
						for (int i=0; i<len; i++) {
							JSONObject jsonObj = array.getJSONObject(i);
							RFDevice rfdevice = new RFDevice();
                            rfdevice.setMacAddress(jsonObj.optString("macAddress"));
                            rfdevice.setAddressCode(jsonObj.optString("addressCode"));
                            rfdevice.setType(jsonObj.optInt("type"));
                            rfdevice.setDeviceName(jsonObj.optString("deviceName"));
                            rfdevice.setImageName(jsonObj.optString("imageName"));
                            rfdevice.setOrderNumber(jsonObj.optInt("orderNumber"));
                            rfdevice.setLastOperation(jsonObj.optLong("lastOperation"));
                            list.add(rfdevice);
						}
					}
				}				
			}
			catch(JSONException je) {
				String msg = je.getMessage();
				Log.e("RFDevice", msg, je);
			}
		}
		return list;
	}

    public int getDeviceCode(){
        return deviceCode;
    }

    public void setDeviceCode(int deviceCode){
        this.deviceCode = deviceCode;
    }

    public void setLastOperation(long lastOperation) {
        this.lastOperation = lastOperation;
    }

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

    public void setSubDevices(List subDevices){
        this.subDevices = subDevices;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
	
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public String getMacAddress() {
		return macAddress;
	}

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

    public void setOperationType(int operationType){
        this.operationType = operationType;
    }

	public String getDeviceName() {
		return deviceName;
	}

    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setSyncFlag(int syncFlag){
        this.syncFlag = syncFlag;
    }

    @Override
	public int describeContents() {
		return 0;
	}

    public int getSyncFlag(){
        return syncFlag;
    }

    public List getSubDevices(){
        return subDevices;
    }

    public void setDeletedFlag(int deletedFlag){
        this.deletedFlag = deletedFlag;
    }

	public String getImageName() {
		return imageName;
	}
	
	public boolean isEnabled(){
		return enabled;
	}

    public String getAddressCode() {
        return addressCode;
    }

    public long getLastOperation(){
        return lastOperation;
    }

    public int getOperationType() {
        return operationType;
    }
		
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
        // Parcel values carry no tags, so whatever reads this back must take int, string, string,
        // string, int, string, int in exactly this order for each value to land in its field.
        parcel.writeInt(deviceCode);
	    parcel.writeString(macAddress);
        parcel.writeString(deviceName);
        parcel.writeString(imageName);
        parcel.writeInt(type);
        parcel.writeString(addressCode);
        parcel.writeInt(orderNumber);
	}
	
	/**
	 * Android looks up this public static field by the name CREATOR when it rebuilds RFDevice
	 * objects from a Parcel.
	 */
	public final static Creator CREATOR=new RFDeviceCreator();

}
