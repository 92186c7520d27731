package com.pelralia.kangtai.activity;

import android.view.View;

/**
 * Opens the sliding menu pane when it is closed and closes it when it is open.
 */
class MenuToggleListener implements View.OnClickListener {
    final MainActivity activity;

    MenuToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The direction is read at each click, so a second tap undoes the first.
        if (this.activity.slidingPaneLayout.isOpened()) {
            this.activity.slidingPaneLayout.close();
        } else {
            this.activity.slidingPaneLayout.open();
        }

    }
}
