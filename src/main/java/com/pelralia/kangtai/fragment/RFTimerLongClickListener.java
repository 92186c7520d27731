/*
 * A long press puts the timer list into edit mode once: it hides the switch buttons, tells
 * RFDeviceControlActivity and stops pulling. Returning true consumes the press, so no item click
 * follows, even when editing has already started.
 */
package com.pelralia.kangtai.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.pelralia.kangtai.activity.RFDeviceControlActivity;

class RFTimerLongClickListener implements AdapterView.OnItemLongClickListener {
    
    final RFTimerFragment owner;
    
    RFTimerLongClickListener(RFTimerFragment owner){
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        RFDeviceControlActivity activity = (RFDeviceControlActivity) owner.activity;
        if(!activity.isEditing){
            owner.timerAdapter.setShowSwitchButton(false);
            activity.enterEditMode();
            owner.timerList.setIsAllowPull(false);
        }
        return true;
    }

}
