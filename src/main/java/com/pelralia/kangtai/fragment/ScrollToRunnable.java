/*
 * Scrolls the year graph's HorizontalScrollView to a fixed x offset; loadYearData posts it after
 * the graph width changes.
 */
package com.pelralia.kangtai.fragment;

class ScrollToRunnable implements Runnable {
    
    final EnergyYearFragment owner;
    final int scrollX;
    
    ScrollToRunnable(EnergyYearFragment owner, int scrollX){
        this.owner = owner;
        this.scrollX = scrollX;
    }

    @Override
    public void run() {
        owner.scrollView.scrollTo(scrollX, 0);
    }

}
