/*
 * Keeps the four tab headers of EnergyMenuActivity in step with its ViewPager. Page 0 maps to the
 * real-time tab, 1 to twenty-four-hour, 2 to month and 3 to year. On each selection the matching
 * tab's underline is shown and its label coloured shallow_blue, while the other three underlines
 * are hidden and their labels set to gr_gray. Only page selection matters; scrolling callbacks do
 * nothing.
 */
package com.pelralia.kangtai.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelralia.unonu.R;

/**
 *
 * Listener for page change event in <em>EnergyMenuActivity</em>.
 *
 */
class EnergyMenuPageChangeListener implements ViewPager.OnPageChangeListener {
	
	final EnergyMenuActivity activity;
	
	EnergyMenuPageChangeListener(EnergyMenuActivity activity){
		this.activity = activity;
	}

	/**
	 * Drag state and scroll offsets are ignored, so headers change only once a page is settled as
	 * selected.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Example: position 2 shows the month underline and colours the month text shallow_blue,
		// with the other three gray and underlines gone. Positions outside 0 to 3 leave the
		// headers unchanged.
		switch(position){
		case 0:
			// Each tab layout holds its own view with id iv_line; it is looked up inside that
			// layout, so the same id reaches each tab's own underline.
			activity.realTimeLayout.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
			activity.twentyFourHourLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
			activity.monthLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
			activity.yearLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
			
			// Every case sets all four underlines and all four colours, so the previous page's
			// state never needs to be known.
			activity.realTimeText.setTextColor(activity.getResources().getColor(R.color.shallow_blue));
            activity.twentyFourHourText.setTextColor(activity.getResources().getColor(R.color.gr_gray));
            activity.monthText.setTextColor(activity.getResources().getColor(R.color.gr_gray));
            activity.yearText.setTextColor(activity.getResources().getColor(R.color.gr_gray));
			break;
		case 1:
			activity.realTimeLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
			activity.twentyFourHourLayout.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
			activity.monthLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
			activity.yearLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
			
			activity.realTimeText.setTextColor(activity.getResources().getColor(R.color.gr_gray));
            activity.twentyFourHourText.setTextColor(activity.getResources().getColor(R.color.shallow_blue));
            activity.monthText.setTextColor(activity.getResources().getColor(R.color.gr_gray));
            activity.yearText.setTextColor(activity.getResources().getColor(R.color.gr_gray));
			break;
		case 2: 
			activity.realTimeLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
			activity.twentyFourHourLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
			activity.monthLayout.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
			activity.yearLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
			
			activity.realTimeText.setTextColor(activity.getResources().getColor(R.color.gr_gray));
            activity.twentyFourHourText.setTextColor(activity.getResources().getColor(R.color.gr_gray));
            activity.monthText.setTextColor(activity.getResources().getColor(R.color.shallow_blue));
            activity.yearText.setTextColor(activity.getResources().getColor(R.color.gr_gray));
			break;
		case 3:
			activity.realTimeLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
			activity.twentyFourHourLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
			activity.monthLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
			activity.yearLayout.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
			
			activity.realTimeText.setTextColor(activity.getResources().getColor(R.color.gr_gray));
            activity.twentyFourHourText.setTextColor(activity.getResources().getColor(R.color.gr_gray));
            activity.monthText.setTextColor(activity.getResources().getColor(R.color.gr_gray));
            activity.yearText.setTextColor(activity.getResources().getColor(R.color.shallow_blue));
			break;
		}
	}

}
