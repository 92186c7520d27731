/*
 * Wraps ViewPager so that swiping can be switched off with setIsCanScroll. When swiping is off,
 * touches are neither intercepted nor handled, so they pass to children or back to the parent,
 * while setCurrentItem still changes pages from code. The remaining overrides only delegate to the
 * superclass.
 */
package com.pelralia.kangtai.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	/**
	 * Swiping starts enabled.
	 */
	private boolean scrollingEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/*
	 * 控制手指滑动事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scrollingEnabled) {
			return super.onInterceptTouchEvent(ev);
		} else {
			// Returning false here leaves the gesture to the child views.
			return false;
		}
	}

	/*
	 * 控制手指滑动之后的事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollingEnabled) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}

	public void setIsCanScroll(boolean isEnabled) {
		scrollingEnabled = isEnabled;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public void setCurrentItem(int item, boolean smooth) {
		super.setCurrentItem(item, smooth);
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
}
