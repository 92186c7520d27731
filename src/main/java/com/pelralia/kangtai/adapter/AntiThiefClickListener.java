/*
 * Handles a row's delete icon: it sets the entry's enabled flag and asks the hosting
 * DeviceControlActivity to delete the selected entries. The adapter's context must be that
 * activity, or the cast throws.
 */
package com.pelralia.kangtai.adapter;

import android.view.View;

import com.pelralia.kangtai.activity.DeviceControlActivity;
import com.pelralia.kangtai.domain.AntiThief;

class AntiThiefClickListener implements View.OnClickListener{
	
	final AntiThiefAdapter adapter;
	final AntiThief thief;
	
	AntiThiefClickListener(AntiThiefAdapter adapter, AntiThief thief){
		this.adapter = adapter;
		this.thief = thief;
	}

	@Override
	public void onClick(View v) {
		thief.setEnabled(true);
		DeviceControlActivity act = (DeviceControlActivity)adapter.context;
		act.deleteSelected();
	}
	
}
