/*
 * Opens the edit screen for a tapped timer, passing position minus one; openEditTimer adds one
 * back, so useNum equals the tapped position.
 */
package com.pelralia.kangtai.fragment;

import android.view.View;
import android.widget.AdapterView;

class RFTimerItemClickListener implements AdapterView.OnItemClickListener {
    
    final RFTimerFragment owner;
    
    RFTimerItemClickListener(RFTimerFragment owner){
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.openEditTimer(position-1);
    }

}
