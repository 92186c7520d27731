/*
 * Sends any click on its view to TitleActivity.exit(), so a subclass that overrides exit also
 * changes what this click does.
 */
package com.pelralia.kangtai.activity;

import android.view.View;

import com.pelralia.kangtai.view.OnViewClickListener;

class TitleClickListener extends OnViewClickListener {
    final TitleActivity activity;

    TitleClickListener(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewClick(View v) {
        activity.exit();
    }
}
