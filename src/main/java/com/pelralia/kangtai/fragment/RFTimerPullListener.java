/*
 * A pull-to-refresh on the timer list calls refresh, which sends a state query; loading more does
 * nothing.
 */
package com.pelralia.kangtai.fragment;

import com.pelralia.kangtai.widget.PullListener;

class RFTimerPullListener implements PullListener {
    
    final RFTimerFragment owner;
    
    RFTimerPullListener(RFTimerFragment owner){
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        owner.refresh();
    }

    @Override
    public void onLoadMore() {
    }

}
