/*
 * On connect, wraps the binder in a Messenger for EnergyRealTimeFragment and sends code 1 with the
 * fragment's replyMessenger as replyTo. Only the first connection asks for a reading at once;
 * later ones rely on the 5-second timer. A disconnect clears serviceMessenger, which makes
 * requestRealTime skip sending.
 */
package com.pelralia.kangtai.fragment;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class RealTimeServiceConnection implements ServiceConnection {
    
    final EnergyRealTimeFragment owner;
    
    RealTimeServiceConnection(EnergyRealTimeFragment owner){
        this.owner = owner;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        owner.serviceMessenger = new Messenger(service);
        try {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = owner.replyMessenger;
            owner.serviceMessenger.send(msg);
        } catch (RemoteException e) {}
        if (owner.firstConnect){
            owner.firstConnect = false;
            owner.requestRealTime();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        owner.serviceMessenger = null;
    }

}
