/*
 * Runs on the Timer thread every 5 seconds and asks for a reading through requestRealTime.
 */
package com.pelralia.kangtai.fragment;

import java.util.TimerTask;

class RealTimeTimerTask extends TimerTask {
    
    final EnergyRealTimeFragment owner;
    
    RealTimeTimerTask(EnergyRealTimeFragment owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.requestRealTime();
    }

}
