/*
 * Keeps RFDeviceControlActivity's tab indicators in step with its ViewPager. Page 0 underlines the
 * RF control tab and hides addLayout. Page 1 underlines the timer tab and shows addLayout.
 */
package com.pelralia.kangtai.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelralia.unonu.R;

class RFDeviceControlPageListener implements ViewPager.OnPageChangeListener {
    final RFDeviceControlActivity activity;

    RFDeviceControlPageListener(RFDeviceControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions other than 0 and 1 change nothing.
        switch (position) {
            case 0:
                // Each iv_line is looked up inside its own tab layout, since both layouts use the
                // same id.
                activity.rfControlLayout.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
                activity.timerLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
                activity.addLayout.setVisibility(View.GONE);
                break;
            case 1:
                activity.rfControlLayout.findViewById(R.id.iv_line).setVisibility(View.GONE);
                activity.timerLayout.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
                activity.addLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
