/*
 * Callback that RFDeleteClickListener invokes with the RF device whose delete button was tapped.
 */
package com.pelralia.kangtai.adapter;

import com.pelralia.kangtai.domain.RFDevice;

public interface OnDeviceDeleteListener {
	void onDeviceDelete(RFDevice device);
}
