package com.velmevan.easy.joine.lib;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Current Wi-Fi connection and the broadcast address of its network.
 */
public class WifiAdmin {

    private WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    /*ip & mask | ~mask; DhcpInfo holds the addresses as little-endian ints*/
    public String getBroadcastIp() {
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo.netmask == 0) {
            Log.w("WifiAdmin", "no netmask in DhcpInfo, using 255.255.255.255");
            return "255.255.255.255";
        }
        int broadcast = dhcpInfo.ipAddress & dhcpInfo.netmask | ~dhcpInfo.netmask;
        return (broadcast & 0xFF) + "." + (broadcast >> 8 & 0xFF) + "." + (broadcast >> 16 & 0xFF) + "." + (broadcast >> 24 & 0xFF);
    }
}
