/*
 * Receives the service replies addressed to the fragment's replyMessenger and drops them, because
 * handleMessage is empty.
 */
package com.pelralia.kangtai.fragment;

import android.os.Handler;
import android.os.Message;

class BulbHandler extends Handler {
	final BulbControlFragment fragment;

	BulbHandler(BulbControlFragment f) {
		fragment = f;
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
