package com.pelralia.kangtai.view;

import android.view.View;

/**
 * A click listener whose clicks arrive in onViewClick. Subclasses override onViewClick, or
 * onClick itself.
 */
public abstract class OnViewClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		onViewClick(v);
	}

	public void onViewClick(View v) {
	}
}
