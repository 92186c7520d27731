/*
 * Opens SetElectricityRateActivity from EnergyMenuActivity on each click of the bound view, using
 * an explicit intent with no extras.
 */
package com.pelralia.kangtai.activity;

import android.content.Intent;
import android.view.View;

import com.pelralia.kangtai.view.OnViewClickListener;

/**
 *
 * Listener for click events in <em>EnergyMenuActivity</em>.
 * 
 */
class EnergyMenuClickListener extends OnViewClickListener {
	
	final EnergyMenuActivity activity;
	
	EnergyMenuClickListener(EnergyMenuActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
    	intent.setClass(activity, SetElectricityRateActivity.class);
    	activity.startActivity(intent);
	}

}
