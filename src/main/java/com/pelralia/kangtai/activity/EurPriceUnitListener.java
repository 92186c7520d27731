/*
 * Selects price unit 1 on SetElectricityRateActivity and colors only priceUnit2 shallow blue,
 * graying the other four labels.
 */
package com.pelralia.kangtai.activity;

import android.view.View;

import com.pelralia.unonu.R;

class EurPriceUnitListener implements View.OnClickListener {
    final SetElectricityRateActivity activity;

    EurPriceUnitListener(SetElectricityRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Unit indexes start at 0 and labels at 1, so unit 1 lights priceUnit2; setting all five
        // labels clears any earlier highlight.
        activity.selectedUnit = 1;
        activity.priceUnit1.setTextColor(activity.getResources().getColor(R.color.color_gray));
        activity.priceUnit2.setTextColor(activity.getResources().getColor(R.color.shallow_blue));
        activity.priceUnit3.setTextColor(activity.getResources().getColor(R.color.color_gray));
        activity.priceUnit4.setTextColor(activity.getResources().getColor(R.color.color_gray));
        activity.priceUnit5.setTextColor(activity.getResources().getColor(R.color.color_gray));
    }
}
