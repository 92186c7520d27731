/*
 * Links AddDeviceActivity to a bound service through Messengers. On connect it stores the
 * service's Messenger in the activity and sends a first message that carries the activity's reply
 * Messenger. On disconnect it clears the stored Messenger.
 */
package com.pelralia.kangtai.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

class AddDeviceServiceConnection implements ServiceConnection {
    final AddDeviceActivity activity;

    AddDeviceServiceConnection(AddDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.serviceMessenger = new Messenger(service);
        try {
            Message msg = Message.obtain(null, 1);
            // replyTo hands the service the activity's replyMessenger, so the service's answers
            // can reach it.
            msg.replyTo = activity.replyMessenger;
            activity.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            // A failed send is only logged; serviceMessenger stays set.
            Log.e("AddDeviceActivity",e.getMessage(),e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Logs whether serviceMessenger was already null before it is cleared below.
        Log.i("AddDeviceActivity", "onServiceDisconnected mService is null"
                + (activity.serviceMessenger == null));
        activity.serviceMessenger = null;
    }
}
