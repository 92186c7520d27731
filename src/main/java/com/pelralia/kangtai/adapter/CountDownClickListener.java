/*
 * Handles a row's delete icon: it sets the count-down's running flag, then asks the hosting
 * DeviceControlActivity to delete the selected entries. The adapter's context must be that
 * activity.
 */
package com.pelralia.kangtai.adapter;

import android.view.View;

import com.pelralia.kangtai.activity.DeviceControlActivity;
import com.pelralia.kangtai.domain.CountDown;

class CountDownClickListener implements View.OnClickListener{
	
	final CountDownAdapter adapter;
	final CountDown countDown;
	
	CountDownClickListener(CountDownAdapter adapter, CountDown countDown){
		this.adapter = adapter;
		this.countDown = countDown;
	}

	@Override
	public void onClick(View v) {
		countDown.setRunning(true);
		DeviceControlActivity act = (DeviceControlActivity)adapter.context;
		act.deleteSelected();
	}

}
