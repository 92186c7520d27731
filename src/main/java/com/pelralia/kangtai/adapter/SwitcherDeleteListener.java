/*
 * Handles a timer row's delete tap: it marks the switcher enabled, asks the hosting
 * DeviceControlActivity to delete the selected timers, then redraws. The adapter's context must be
 * that activity for the cast to succeed.
 */
package com.pelralia.kangtai.adapter;

import android.view.View;

import com.pelralia.kangtai.activity.DeviceControlActivity;
import com.pelralia.kangtai.domain.TimeSwitcher;

class SwitcherDeleteListener implements android.view.View.OnClickListener{
    final TimeSwitchAdapter adapter;
    final TimeSwitcher switcher;
      
    SwitcherDeleteListener(TimeSwitchAdapter adapter, TimeSwitcher switcher){
        this.adapter = adapter;
        this.switcher = switcher;
    }
    
    public void onClick(View v) {
    	switcher.setEnabled(true);
        ((DeviceControlActivity)adapter.context).deleteSelected();
        adapter.notifyDataSetChanged();
    }
      
}
