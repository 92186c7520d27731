package com.pelralia.kangtai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The main screen's side menu. It holds two children, both at the top left: the first is the menu
 * (its own layout_width), the second the content over it (match_parent). Opening slides the
 * content right by the menu's width to reveal the menu; closing slides it back.
 */
public class SlidingPaneLayout extends FrameLayout {

	private static final int SLIDE_DURATION = 250;

	private boolean opened;

	public SlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Touches on the content's empty parts stop there instead of reaching the menu below it.
		getChildAt(1).setClickable(true);
	}

	public boolean isOpened() {
		return opened;
	}

	public void open() {
		opened = true;
		getChildAt(1).animate().translationX(getChildAt(0).getWidth()).setDuration(SLIDE_DURATION);
	}

	public void close() {
		opened = false;
		getChildAt(1).animate().translationX(0).setDuration(SLIDE_DURATION);
	}
}
