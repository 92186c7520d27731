/*
 * Caches the child views of one device row, which DeviceAdapter.getView looks up once per inflated
 * row and keeps in the row's tag. It also holds a reference to the owning adapter.
 */
package com.pelralia.kangtai.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class DeviceViewHolder {
	
	ImageView deviceImage;
	ImageView energyMark;
    ImageView rfMark;
	TextView nameText;
	TextView statusText;
	ImageView switchImage;
	ProgressBar waitProgress;
	FrameLayout onlineSwitch;
    
    ImageView deleteButton;
    final DeviceAdapter adapter;
    
    DeviceViewHolder(DeviceAdapter adapter){
    	this.adapter = adapter;
    }
	
}
