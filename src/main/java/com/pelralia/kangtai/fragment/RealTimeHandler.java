/*
 * Redraws the real-time panel on message 12295 by calling updateValues, which reads the shared
 * Device. The message's contents are ignored, and other codes are dropped.
 */
package com.pelralia.kangtai.fragment;

import android.os.Handler;
import android.os.Message;

class RealTimeHandler extends Handler {
    
    final EnergyRealTimeFragment owner;
    
    RealTimeHandler(EnergyRealTimeFragment owner){
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 12295:
                owner.updateValues();
                break;
            default:
                break;
        }
    }

}
