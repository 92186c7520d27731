/*
 * Keeps one in-memory cache of active devices and RF devices, filled from DeviceDao and
 * RFDeviceDao and searched by address. findDevice and getDevices load both lists on first use.
 * addDevice stores a new device and appends it to the cache, and clearRelayOnline resets a flag on
 * the cached objects only.
 */
package com.pelralia.kangtai.domain;

import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.database.RFDeviceDao;

import java.util.Iterator;
import java.util.List;

public class DeviceManager {

	private List<Device> devices;
	private List<RFDevice> rfDevices;
	private static DeviceManager instance;
	
	private final Object lock = new Object();
	
	private DeviceManager(){
		
	}
	
	public static DeviceManager getInstance(){
		if(instance == null){
			instance = new DeviceManager();
		}
		return instance;
	}
	
	/**
	 * Matches mac without regard to case, so "aa:bb" finds a stored "AA:BB", and returns the first
	 * match or null.
	 */
	public Device findDevice(String mac) {
		Device device = null;
		if (this.devices == null) {
			loadDevices();
		}
		Iterator it = this.devices.iterator();
		while (it.hasNext()) {
			Device d = (Device) it.next();
			if (mac.equalsIgnoreCase(d.getMacAddress())) {
				device = d;
				break;
			}
		}
		return device;
	}
	
	/**
	 * The lookup, the DAO insert and the list append all run under lock, so two addDevice calls
	 * with the same mac add it only once; a device whose mac is already cached is ignored.
	 */
	public void addDevice(Device device){
		synchronized (lock) {
			Device temp = findDevice(device.getMacAddress());
			if (temp == null) {
				DeviceDao dao = new DeviceDao();
				dao.addDevice(device, false);
				devices.add(device);
			}
		}
	}

	/**
	 * Unlike findDevice, this does not load on demand, so rfDevices must already have been filled
	 * by loadDevices or reloadRFDevices.
	 */
	public RFDevice findRFDevice(String addressCode) {
		RFDevice device = null;
		Iterator it = this.rfDevices.iterator();
		while (it.hasNext()) {
			RFDevice d = (RFDevice) it.next();
			if (addressCode.equalsIgnoreCase(d.getAddressCode())) {
				device = d;
				break;
			}
		}
		return device;
	}
	
	public List<Device> getDevices(){
		if(this.devices == null){
			loadDevices();
		}
		return this.devices;
	}
	
	/**
	 * Replaces both list references, so a list obtained earlier from getDevices keeps its old
	 * contents.
	 */
	public void loadDevices(){
		DeviceDao dao = new DeviceDao();
        this.devices = dao.getActiveDevices();
		RFDeviceDao rfdao = new RFDeviceDao();
        this.rfDevices = rfdao.getActiveRFDevices();
	}

    public void reloadRFDevices() {
        RFDeviceDao rfdao = new RFDeviceDao();
        this.rfDevices = rfdao.getActiveRFDevices();
    }

	/**
	 * Does nothing before the first load, since there are then no devices to clear.
	 */
	public void clearRelayOnline() {
		if (this.devices != null) {
			Iterator it = this.devices.iterator();
            Device device;
			while (it.hasNext()) {
				device = (Device) it.next();
				device.setRelayOnline(false);
			}
		}
	}

}
