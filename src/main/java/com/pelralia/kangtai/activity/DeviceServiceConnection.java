/*
 * Binds the device control screen to its service. On connect it wraps the binder in a Messenger,
 * sends a message with code 1 that carries the activity's reply messenger, then requests device
 * status. On disconnect it drops the messenger.
 */
package com.pelralia.kangtai.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class DeviceServiceConnection implements ServiceConnection{
    
    final DeviceControlActivity activity;
    
    DeviceServiceConnection(DeviceControlActivity activity){
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.serviceMessenger = new Messenger(service);
        try{
            Message msg = Message.obtain(null, 1);
            // replyTo gives the service the activity's own messenger to answer on.
            msg.replyTo = activity.replyMessenger;
            activity.serviceMessenger.send(msg);
        }
        catch (RemoteException e) {
            
        }
        activity.requestDeviceStatus();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceMessenger = null;
    }
}
