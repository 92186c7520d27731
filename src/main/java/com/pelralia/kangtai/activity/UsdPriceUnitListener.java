package com.pelralia.kangtai.activity;

import android.view.View;

import com.pelralia.unonu.R;

/**
 * Selects unit 0 and makes it the only highlighted price label.
 */
class UsdPriceUnitListener implements View.OnClickListener {
    final SetElectricityRateActivity activity;

    UsdPriceUnitListener(SetElectricityRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Units count from 0 and labels from 1, so unit 0 highlights priceUnit1. Each listener
        // sets all five colours, so only one label is blue.
        activity.selectedUnit = 0;
        activity.priceUnit1.setTextColor(activity.getResources().getColor(R.color.shallow_blue));
        activity.priceUnit2.setTextColor(activity.getResources().getColor(R.color.color_gray));
        activity.priceUnit3.setTextColor(activity.getResources().getColor(R.color.color_gray));
        activity.priceUnit4.setTextColor(activity.getResources().getColor(R.color.color_gray));
        activity.priceUnit5.setTextColor(activity.getResources().getColor(R.color.color_gray));
    }
}
