/*
 * Routes results of the year query to EnergyYearFragment. Code 4369 carries the JSON string in
 * obj, while 0 and 8738 redraw with the default zero data, and only 0 also dismisses the progress
 * dialog.
 */
package com.pelralia.kangtai.fragment;

import android.os.Handler;
import android.os.Message;

class EnergyYearHandler extends Handler {
    
    final EnergyYearFragment owner;
    
    EnergyYearHandler(EnergyYearFragment owner){
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                owner.dismissProgress();
                owner.loadYearData(null);
                break;
            case 4369:
                String json = (String) msg.obj;
                owner.loadYearData(json);
                break;
            case 8738:
                owner.loadYearData(null);
                break;
            default:
                break;
        }
    }

}
