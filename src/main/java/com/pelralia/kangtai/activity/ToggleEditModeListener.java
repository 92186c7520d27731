package com.pelralia.kangtai.activity;

import android.view.View;

/**
 * Opens the sliding menu pane when it is closed and closes it when it is open.
 */
class ToggleEditModeListener implements View.OnClickListener {
    final MainActivity activity;

    ToggleEditModeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.slidingPaneLayout.isOpened()) {
            this.activity.slidingPaneLayout.close();
        } else {
            this.activity.slidingPaneLayout.open();
        }

    }
}
