/*
 * On a pull-to-refresh of the device list, asks MainActivity for device states and schedules a
 * RefreshDelayHandler that ends the refresh after 3000 ms; load-more does nothing.
 */
package com.pelralia.kangtai.activity;

import android.os.Handler;

import com.pelralia.kangtai.widget.PullListener;

class RefreshDelayListener implements PullListener {
    final MainActivity activity;

    RefreshDelayListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(){
        // A Handler made here binds to the calling thread's Looper, so onRefresh must run on a
        // Looper thread.
        Handler delayHandler = new RefreshDelayHandler(this);
        delayHandler.sendEmptyMessageDelayed(0, 3000);
        activity.sendStateRequest();
    }

    @Override
    public void onLoadMore(){

    }
}
