/*
 * Broadcast receiver holding a BaseActivity reference; onReceive takes no action for any intent it
 * is given.
 */
package com.pelralia.kangtai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BaseBroadcastReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    BaseBroadcastReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
