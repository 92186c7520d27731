/*
 * Saves the rate typed on SetElectricityRateActivity through rateManager, as a float with the
 * selected unit, and then leaves the screen.
 */
package com.pelralia.kangtai.activity;

import android.view.View;

import com.pelralia.kangtai.view.OnViewClickListener;

class SaveElectricityRateClickListener extends OnViewClickListener {
    final SetElectricityRateActivity activity;

    SaveElectricityRateClickListener(SetElectricityRateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewClick(View v) {
        // An empty field, or one holding only the decimal point, is saved as 0.
        if(activity.rateInput.getText().toString().equals("") || activity.rateInput.getText().toString() == null
                || activity.rateInput.getText().toString().equals(".")){
            activity.rateInput.setText("0");
        }
        // The text is read again after the replacement above, so an entry of "." is saved as 0.0
        // and "12.5" as 12.5, each with the current selectedUnit.
        activity.rateManager.savePriceData(Float.parseFloat(activity.rateInput.getText().toString()), activity.selectedUnit);
        activity.exit();
    }
}
