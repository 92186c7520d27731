/*
 * On a pull-to-refresh of the RF list, reloads the RF devices in MainActivity, then schedules an
 * RfRefreshDelayHandler that ends the refresh after 2000 ms; load-more does nothing.
 */
package com.pelralia.kangtai.activity;

import android.os.Handler;

import com.pelralia.kangtai.widget.PullListener;

class RfRefreshDelayListener implements PullListener {
    final MainActivity activity;

    RfRefreshDelayListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadRfDevices();
        // Each pull makes its own handler, so two quick pulls each end the refresh.
        Handler delayHandler = new RfRefreshDelayHandler(this);
        delayHandler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onLoadMore() {

    }

}
