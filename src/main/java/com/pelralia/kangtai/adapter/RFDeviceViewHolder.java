/*
 * Caches a row's child views, found once when the row is inflated, so RFDeviceAdapter can rebind
 * recycled rows without lookups.
 */
package com.pelralia.kangtai.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class RFDeviceViewHolder{
    ImageView icon;
    TextView nameText;
    ImageView deleteButton;
    TextView typeText;
    TextView statusText;
    final RFDeviceAdapter adapter;
      
    RFDeviceViewHolder(RFDeviceAdapter adapter){
        this.adapter = adapter;
    }
}
