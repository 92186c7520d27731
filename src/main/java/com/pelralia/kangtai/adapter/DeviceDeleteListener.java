/*
 * Callback that DeleteClickListener calls with a device before flagging that device as deleting.
 */
package com.pelralia.kangtai.adapter;

import com.pelralia.kangtai.domain.Device;

public interface DeviceDeleteListener {
	
	void onDelete(Device device);

}
