package com.pelralia.kangtai.adapter;

import android.view.View;

import com.pelralia.kangtai.domain.TimeSwitcher;

class RFSwitchToggleListener implements android.view.View.OnClickListener{
    final RFTimeSwitchAdapter adapter;
    final TimeSwitcher switcher;
      
    RFSwitchToggleListener(RFTimeSwitchAdapter adapter, TimeSwitcher switcher){
        this.adapter = adapter;
        this.switcher = switcher;
    }

    public void onClick(View v) {
        // updateTimer sees the switcher before its enabledFlag flips.
        adapter.fragment.updateTimer(switcher);
        // Flips enabledFlag between 1 and 0; any other value becomes 1.
        if(switcher.getEnabledFlag() == 1){
            switcher.setEnabledFlag(0);
        }else{
            switcher.setEnabledFlag(1);
        }
        adapter.notifyDataSetChanged();
    }

}
