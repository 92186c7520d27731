/*
 * Reacts to connectivity broadcasts by comparing live Wi-Fi and mobile state with the map from
 * NetworkUtil.getConnectionInfo. When the active network type or the Wi-Fi SSID differs from what
 * the map holds, it refreshes the map and calls sendNetworkChange on the context. The context must
 * be a MainActivity or the cast throws ClassCastException.
 */
package com.pelralia.kangtai.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelralia.kangtai.activity.MainActivity;
import com.pelralia.kangtai.util.NetworkUtil;

import java.util.Map;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent){
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        // key 0: network type, key 1: wifi ssid
        Map<Integer, String> connInfoMap = NetworkUtil.getConnectionInfo();
        // Wi-Fi is checked first, so when both networks report connected the Wi-Fi branch wins.
        if(wifiInfo.isConnected()){
        	if("WIFI".equals(connInfoMap.get(0))){
        		String wifiSsid = NetworkUtil.getWifiSsid(context);
        		// Stored "WIFI" with SSID "home" and a current SSID of "office" triggers a refresh
        		// and resend; the same SSID does nothing.
        		if(!wifiSsid.equals(connInfoMap.get(1))){
        			//重新更新网络映射表
        			NetworkUtil.updateConnectionInfo(context);
        			//下线并重新上线
        			MainActivity ma = (MainActivity)context;
        			ma.sendNetworkChange();
        		}
        	}else{
        		//原本通过移动网络连接，进行更新
        		//重新更新网络映射表
    			NetworkUtil.updateConnectionInfo(context);
    			//下线并重新上线
    			MainActivity ma = (MainActivity)context;
    			ma.sendNetworkChange();
        	}
        }else if(mobInfo != null && mobInfo.isConnected()){
        	// Only a switch into mobile acts; a repeat broadcast while "MOBILE" is stored does
        	// nothing.
        	if(!"MOBILE".equals(connInfoMap.get(0))){
        		//原本通过wifi连接，进行更新
        		NetworkUtil.updateConnectionInfo(context);
    			//下线并重新上线
    			MainActivity ma = (MainActivity)context;
    			ma.sendNetworkChange();
        	}
        }else{
        	//网络连接不可用，清空
        	connInfoMap.put(0, "");
        	connInfoMap.put(1, "");
        }
	}
}
