/*
 * Holds one device's identity, naming, network, version and state fields, plus an optional
 * MeterReading and three raw lists, all set through plain setters with no checks. parseDevices
 * builds instances from a JSON reply, and Parcel transport goes through writeToParcel and
 * DeviceCreator. DeviceManager caches these objects and matches them by macAddress without regard
 * to case.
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
 * A device record. Only id and macAddress cross a Parcel; every other field, including
 * meter, lists and flags, is lost on the way and comes back at its default.
 */
public class Device implements Parcelable{

    /**
     * id is set only by the two-argument constructor or by setId; parseDevices leaves it at 0.
     */
    private int id;
	private String macAddress;
    private int orderNumber;
    private boolean active;
	private String deviceType;
	private String authCode;
	private String deviceName;
	private String imageName;
    private int keepAliveInterval;
    private boolean relayOnline;
	private boolean deleting;
	private boolean connected;
	private boolean online;
	private String cipherKey;
	private String ipAddress;
	private int lockBit;
    /**
     * lastOperation is a long, and parseDevices fills it with optLong, which gives 0 when the key
     * is absent.
     */
    private long lastOperation;
	private String companyCode;
    private String firmwareVersion;
	private String hardwareVersion;
	private String releaseDate;
	/**
	 * meter stays null until setMeter runs and nothing here creates one, so code that calls
	 * getMeter has to handle null.
	 */
	private MeterReading meter;
    private boolean pending;
    private int newDeviceFlag;
    /**
     * The three lists are raw List types with no element type enforced, and each stays null until
     * its setter runs. Each getter hands back the same list object that was set, so changes made
     * through it show up in this Device.
     */
    private List timers;
    private List countDowns;
    private List antiThieves;
    private int operationType;
    private int syncFlag;
    private int deletedFlag;
	
	/**
	 * The no-arg constructor sets pending, deleting and active to false and newDeviceFlag to 0. The
	 * two-arg constructor leaves them at the Java defaults, which are the same values.
	 */
	public Device () {
        pending = false;
        deleting = false;
        newDeviceFlag = 0;
        active = false;
	}
	
	/**
	 * Used by DeviceCreator; only id and macAddress are set, and every other field keeps its Java
	 * default.
	 */
	public Device(int id, String macAddress) {
		this.id = id;
		this.macAddress = macAddress;
	}
	
	/**
	 * Expects a JSON object whose "list" key holds an array of objects, and builds one Device per
	 * element with the no-arg constructor. It always returns a list and never null: text that
	 * fails to parse, text that StringUtil.isEmptyJson rejects, or a missing "list" key each give
	 * an empty list.
	 */
	public static List parseDevices(String json) {
        List list = new ArrayList();
		if (!StringUtil.isEmptyJson(json)) {
			try {
				JSONObject jso = new JSONObject(json);
				if (jso != null) {
					JSONArray array = jso.optJSONArray("list");
					if (array != null) {
						int len = array.length();
						for (int i=0; i<len; i++) {
							// getJSONObject throws JSONException when an element is not an object,
							// and that ends the loop. Devices already added stay in the list, so
							// if the second of three elements is a string, the result holds only
							// the first device.
							JSONObject jsonObj = array.getJSONObject(i);
							Device device = new Device();
                            // Absent keys give an empty string from optString and 0 from optInt
                            // and optLong, so {"list":[{"macAddress":"AA"}]} yields one Device
                            // with mac "AA", empty names and orderNumber 0.
                            device.setMacAddress(jsonObj.optString("macAddress"));
                            device.setCompanyCode(jsonObj.optString("companyCode"));
                            device.setDeviceType(jsonObj.optString("deviceType"));
                            device.setAuthCode(jsonObj.optString("authCode"));
                            device.setDeviceName(jsonObj.optString("deviceName"));
                            device.setImageName(jsonObj.optString("imageName"));
                            device.setOrderNumber(jsonObj.optInt("orderNumber"));
                            device.setLastOperation(jsonObj.optLong("lastOperation"));
                            list.add(device);
						}
					}
				}				
			}
			catch(JSONException je) {
                // Parse failures never escape this method: the exception is logged under the tag
                // "Device" and whatever was parsed so far is returned.
                String msg = je.getMessage();
				Log.e("Device", msg, je);
			}
		}
		return list;
	}
	
	public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public int getSyncFlag(){
     return syncFlag;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public int getOperationType(){
      return operationType;
    }

    public void setLastOperation(long lastOperation) {
        this.lastOperation = lastOperation;
    }

    public long getLastOperation(){
        return lastOperation;
    }

    public void setMeter(MeterReading meter){
        this.meter = meter;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setTimers(List timers){
        this.timers = timers;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    public void setNewDeviceFlag(int newDeviceFlag){
        this.newDeviceFlag = newDeviceFlag;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setCountDowns(List countDowns){
        this.countDowns = countDowns;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending(){
        return pending;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setAntiThieves(List antiThieves){
        this.antiThieves = antiThieves;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected(){
        return connected;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setRelayOnline(boolean relayOnline){
        this.relayOnline = relayOnline;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }

    public void setLockBit(int lockBit){
        this.lockBit = lockBit;
    }
    public void setDeleting(boolean deleting) {
        this.deleting = deleting;
    }
	
	public void setCipherKey(String cipherKey) {
		this.cipherKey = cipherKey;
	}
	
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	public void setFirmwareVersion(String firmwareVersion){
		this.firmwareVersion = firmwareVersion;
	}

    public void setDeletedFlag(int deletedFlag){
       this.deletedFlag = deletedFlag;
    }

	public void setHardwareVersion(String hardwareVersion){
		this.hardwareVersion = hardwareVersion;
	}
	
	public void setReleaseDate(String releaseDate){
		this.releaseDate = releaseDate;
	}
	
	public String getCompanyCode() {
		return companyCode;
	}

    public List getTimers(){
        return timers;
    }

    public boolean isActive(){
        return active;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getAuthCode() {
        return authCode;
    }

	public String getMacAddress() {
		return macAddress;
	}

    public int getId() {
        return id;
    }

    public List getCountDowns(){
        return countDowns;
    }

    public List getAntiThieves(){
        return antiThieves;
    }

    public int getNewDeviceFlag(){
        return newDeviceFlag;
    }

    public boolean isRelayOnline(){
        return relayOnline;
    }

    public boolean isDeleting() {
        return deleting;
    }

    public int getLockBit(){
        return lockBit;
    }
	
	public String getDeviceName() {
		return deviceName;
	}

    public int getKeepAliveInterval(){
        return keepAliveInterval;
    }

	public String getImageName() {
		return imageName;
	}
	
	public String getCipherKey() {
		return cipherKey;
	}
	
	public String getIpAddress() {
		return ipAddress;
	}

    public MeterReading getMeter() {
		return meter;
	}
	
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}
	
	public String getReleaseDate() {
		return releaseDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
        // id goes first and then macAddress, because DeviceCreator reads an int and then a string;
        // these two writes and its two reads must keep the same order and types.
        parcel.writeInt(id);
	    parcel.writeString(macAddress);
	}
	
	/**
	 * Android looks up this public static CREATOR field by name to rebuild a Device from a Parcel;
	 * it is declared with the raw Creator type.
	 */
	public final static Creator CREATOR=new DeviceCreator();

}
