/*
 * Reads Wi-Fi and connectivity state from Android system services. getWifiIpAddress and
 * getBroadcastAddress use the MyApplication instance as their context, while the other methods
 * take a context from the caller. updateConnectionInfo writes the connection type under key 0 and
 * the SSID under key 1 of the static map connectionInfo, and getConnectionInfo returns that same
 * map object.
 */
package com.pelralia.kangtai.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.pelralia.kangtai.MyApplication;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public final class NetworkUtil {
    
    public static Map connectionInfo = new HashMap();
    
    public static String getWifiIpAddress(){
        WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // The int holds the first octet in its lowest byte, so octets are read low byte first;
        // 0x0501A8C0 prints as 192.168.1.5.
        return String.format("%d.%d.%d.%d", ipAddress & 0xff, ipAddress >> 8 & 0xff, ipAddress >> 16 & 0xff, ipAddress >> 24 & 0xff);
    }
    
    public static boolean isNetworkAvailable(Context ctx){
        ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null){
            return networkInfo.isAvailable();
        }
        return false;
    }
    
    public static String getWifiSsid(Context ctx){
        WifiManager wifiManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String wifiName = "";
        if(wifiInfo != null){
            wifiName = wifiInfo.getSSID();
            // The surrounding double quotes are stripped when present; with no WifiInfo the result
            // is an empty string.
            if(wifiName.startsWith("\"") && wifiName.endsWith("\"")){
                wifiName = wifiName.substring(1, wifiName.length()-1);
            }
        }
        return wifiName;
    }
    
    public static InetAddress getBroadcastAddress() throws UnknownHostException{
        WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if(dhcpInfo == null) {
            Log.d("NetUtil", "Could not get dhcp info");
            // Returns null instead of throwing when no DHCP info is available, so callers must
            // check for null.
            return null;
        }

        int broadcast = dhcpInfo.ipAddress & dhcpInfo.netmask | ~dhcpInfo.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // Octets are extracted low byte first, the same order getWifiIpAddress uses.
            quads[k] = (byte) (broadcast >> k * 8 & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    public static Map getConnectionInfo() {
        return connectionInfo;
    }
    
    /**
     * Synchronized on the class so two updates do not interleave their writes to keys 0 and 1;
     * Wi-Fi wins when both networks are connected, and with neither connected the map keeps its
     * earlier entries.
     */
    public synchronized static void updateConnectionInfo(Context ctx){

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            connectionInfo.put(0, "WIFI");
            connectionInfo.put(1, getWifiSsid(ctx));
        } else if (mobileInfo != null && mobileInfo.isConnected()) {
            connectionInfo.put(0, "MOBILE");
            connectionInfo.put(1, "");
        }
    }

}
