/*
 * Records, once per RFDevice object, the System.currentTimeMillis value at which addRFDevice first
 * sees it; later calls with the same object keep that first time.
 */
package com.pelralia.kangtai.domain;

import java.util.HashMap;

public class RFDeviceRegistry {
	private static RFDeviceRegistry instance;
	
	public static int sequence = 1;
	
	public static HashMap discoveryTimes=new HashMap();
	
	public static RFDeviceRegistry getInstance(){
		if(instance == null){
			instance = new RFDeviceRegistry();
		}
		return instance;
	}
	
	public void addRFDevice(RFDevice device){
		if(device != null && !discoveryTimes.containsKey(device)){
			discoveryTimes.put(device, System.currentTimeMillis());
		}
	}
}
