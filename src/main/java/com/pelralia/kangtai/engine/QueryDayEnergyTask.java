/*
 * Fetches one device's daily energy figures as JSON for the last 30 days, sending the stored
 * credentials, the MAC address and the current whole-hour GMT offset as query parameters. run
 * makes the request on the calling thread and reports through the handler. It sends 0 if getJson
 * throws; otherwise it sends 4369 or 8738 with the response string as obj, depending on
 * StringUtil.isEmptyJson.
 */
package com.pelralia.kangtai.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.prefs.Preferences;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class QueryDayEnergyTask extends AbstractHttpTask {

	private Preferences accountStore;
	private Handler handler;
	private String macAddress;
	
	public QueryDayEnergyTask(Context context, String macAddress, Handler handler){
		this.handler = handler;
		this.macAddress = macAddress;
		accountStore = new Preferences(context);
	}
	
	private void queryDayEnergy(){
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();
		// The current offset in ms, daylight saving included, cut to whole hours toward zero.
		// +8:00 gives "GMT+8", -5:00 gives "GMT-5", and +5:30 gives 5, losing the half hour.
		int offset = timeZone.getOffset(new Date().getTime()) / (60 * 60 * 1000);
		String timeZoneId = "GMT" + (offset >= 0 ? "+" + offset : offset);
        Uri uri = Uri.parse("https://cloud.example/api/device/energy/day");
        // appendQueryParameter encodes each value, so credentials with special characters arrive
        // intact.
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
        builder.appendQueryParameter("username", accountStore.getUsername());
        builder.appendQueryParameter("password", accountStore.getPassword());
        builder.appendQueryParameter("macAddress", macAddress);
        builder.appendQueryParameter("timeZone", timeZoneId);
        builder.appendQueryParameter("days", "30");//默认显示30天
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
        if (!StringUtil.isEmptyJson(response)) {
        	handler.sendMessage(handler.obtainMessage(4369, response));
        } else {
        	handler.sendMessage(handler.obtainMessage(8738, response));
        }
	}
	
	@Override
	public void run() {
		queryDayEnergy();
	}

}
