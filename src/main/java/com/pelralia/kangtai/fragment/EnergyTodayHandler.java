/*
 * Routes query results to a TwentyFourHourFragment: 4369 draws the JSON in obj, 8738 draws an
 * all-zero chart, and 0 also dismisses the progress dialog first; other codes are ignored.
 */
package com.pelralia.kangtai.fragment;

import android.os.Handler;
import android.os.Message;

class EnergyTodayHandler extends Handler {
	
	final TwentyFourHourFragment fragment;
	
	EnergyTodayHandler(TwentyFourHourFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 4369:
			String json = (String) msg.obj;
			fragment.updateChart(json);
			break;
		case 8738:
			fragment.updateChart(null);
			break;
		case 0:
			fragment.dismissProgress();
			fragment.updateChart(null);
			break;
		default:
			break;
		}
	}

}
