/*
 * Keeps one app-wide WifiManager and a single Wi-Fi multicast lock, created lazily. Callers turn
 * multicast reception on and off through the getInstance singleton.
 */
package com.pelralia.kangtai.engine;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.pelralia.kangtai.MyApplication;

/**
 * 网络状态管理，主要管理Wifi多播锁
 */

public class NetworkManager {
	
	private WifiManager wifiManager;
	private static NetworkManager instance;
	private WifiManager.MulticastLock multicastLock;
	
	
	private NetworkManager(){
		wifiManager = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
	}
	
	public static NetworkManager getInstance(){
		if(instance == null){
			instance = new NetworkManager();
		}
		return instance;
	}
	
	public void acquireMulticastLock() {
		if (multicastLock == null) {
			// Created once and reused by later calls.
			multicastLock = wifiManager.createMulticastLock("wifi multicast");
		}
		// Android multicast locks are reference counted by default. The isHeld check keeps the
		// count at one, so a single releaseMulticastLock frees the lock.
		if (multicastLock != null && !multicastLock.isHeld()) {
			multicastLock.acquire();
			Log.d("NetworkManager", "acquire wifi multicast lock.");
		}
	}
	
	public void releaseMulticastLock(){
		if(multicastLock != null && multicastLock.isHeld()){
			multicastLock.release();
			Log.d("NetworkManager", "release wifi multicast lock.");
		}
	}

}
