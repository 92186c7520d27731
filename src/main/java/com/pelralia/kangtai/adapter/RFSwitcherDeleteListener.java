/*
 * Handles a timer row's delete tap: it marks the switcher enabled, which getEnabledSwitchers
 * collects, then asks the hosting RFDeviceControlActivity to confirm the selection and redraws.
 * The adapter's context must be that activity, or the cast fails.
 */
package com.pelralia.kangtai.adapter;

import android.view.View;

import com.pelralia.kangtai.activity.RFDeviceControlActivity;
import com.pelralia.kangtai.domain.TimeSwitcher;

class RFSwitcherDeleteListener implements android.view.View.OnClickListener{
    final RFTimeSwitchAdapter adapter;
    final TimeSwitcher switcher;
      
    RFSwitcherDeleteListener(RFTimeSwitchAdapter adapter, TimeSwitcher switcher){
        this.adapter = adapter;
        this.switcher = switcher;
    }
    
    public void onClick(View v) {
    	switcher.setEnabled(true);
        ((RFDeviceControlActivity)adapter.context).confirmSelection();
        adapter.notifyDataSetChanged();
    }
      
}
