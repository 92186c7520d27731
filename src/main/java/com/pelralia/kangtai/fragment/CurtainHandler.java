/*
 * Gets the replies addressed to the fragment's replyMessenger; handleMessage is empty, so each one
 * is dropped.
 */
package com.pelralia.kangtai.fragment;

import android.os.Handler;
import android.os.Message;

class CurtainHandler extends Handler {
	final CurtainControlFragment fragment;

	CurtainHandler(CurtainControlFragment f) {
		fragment = f;
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
