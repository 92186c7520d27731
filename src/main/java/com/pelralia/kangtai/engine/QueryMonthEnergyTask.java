/*
 * Fetches one device's monthly energy figures as JSON, using the stored credentials and the MAC
 * address, with no time zone parameter. run makes the request synchronously and posts one message:
 * 0 when getJson throws, 4369 with the response when StringUtil.isEmptyJson says it is not empty,
 * and 8738 with the response otherwise.
 */
package com.pelralia.kangtai.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.prefs.Preferences;

/**
 * 通过网络，获得按月的用电量数据
 */

public class QueryMonthEnergyTask extends AbstractHttpTask {

	private Preferences accountStore;
	private Handler handler;
	private String macAddress;
	
	public QueryMonthEnergyTask(Context context, String macAddress, Handler handler){
		this.handler = handler;
		this.macAddress = macAddress;
		accountStore = new Preferences(context);
	}
	
	private void queryMonthEnergy(){
        Uri uri = Uri.parse("https://cloud.example/api/device/energy/month");
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
        builder.appendQueryParameter("username", accountStore.getUsername());
        builder.appendQueryParameter("password", accountStore.getPassword());
        builder.appendQueryParameter("macAddress", macAddress);
        // The builder percent-encodes each query value.
        uri = builder.build();
        String url = uri.toString();
        String response = null;
        try {
			response = getJson(url);
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
            Log.e("QueryTwentyFourPowerTask", e.getMessage(), e);
            return;
		}
        // The response string goes with both outcomes, so the receiver can also inspect an empty
        // reply.
        if (!StringUtil.isEmptyJson(response)) {
        	handler.sendMessage(handler.obtainMessage(4369, response));
        } else {
        	handler.sendMessage(handler.obtainMessage(8738, response));
        }
	}
	
	@Override
	public void run() {
		queryMonthEnergy();
	}

}
