/*
 * On binding, wraps the service binder in a Messenger stored on AddCountDownActivity and sends it
 * a what 1 message whose replyTo is the activity's replyMessenger. On disconnect the stored
 * Messenger is set to null.
 */
package com.pelralia.kangtai.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class CountDownServiceConnection implements ServiceConnection {
    final AddCountDownActivity activity;

    CountDownServiceConnection(AddCountDownActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.serviceMessenger = new Messenger(service);
        Message msg = Message.obtain(null, 1);
        msg.replyTo = activity.replyMessenger;
        try {
            activity.serviceMessenger.send(msg);
        } catch (RemoteException e) {

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clears the field so it no longer points at the lost service.
        activity.serviceMessenger = null;
    }
}
