package com.pelralia.kangtai.adapter;

import android.view.View;

import com.pelralia.kangtai.domain.TimeSwitcher;

class SwitchToggleListener implements android.view.View.OnClickListener{
    final TimeSwitchAdapter adapter;
    final TimeSwitcher switcher;
      
    SwitchToggleListener(TimeSwitchAdapter adapter, TimeSwitcher switcher){
        this.adapter = adapter;
        this.switcher = switcher;
    }

    public void onClick(View v) {
    	// The fragment saves the switcher before its enabledFlag flips.
    	adapter.fragment.saveTimeSwitcher(switcher);
        // Toggles enabledFlag; a value other than 0 or 1 becomes 1.
        if(switcher.getEnabledFlag() == 1){
            switcher.setEnabledFlag(0);
        }else{
            switcher.setEnabledFlag(1);
        }
        adapter.notifyDataSetChanged();
    }

}
