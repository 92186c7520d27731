/*
 * Stores the service's Messenger in MainActivity on connect and clears it on disconnect. On
 * connect it first sends code 1 with replyTo set to the activity's reply messenger. It then sends
 * 8193 if the application is flagged active, clearing the flag so later connects skip it, and
 * sends 8195 with false if isReLogin is set.
 */
package com.pelralia.kangtai.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pelralia.kangtai.MyApplication;

/**
 * 
 * Must-do codes to connect to the service, send messages, and holds the reference to the remote <em>Messenger</em>.
 *
 */
class MainServiceConnection implements ServiceConnection {
	
	final MainActivity activity;
	
	MainServiceConnection(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder service) {
		activity.serviceMessenger = new Messenger(service);
    	// A RemoteException from any send stops the later sends, and serviceMessenger stays set.
    	try {
    		//pass the reply messenger to the service
			Message message = Message.obtain(null, 1);
            message.replyTo = activity.replyMessenger;
			activity.serviceMessenger.send(message);
			if(MyApplication.getInstance().isActive()){
				MyApplication.getInstance().setActive(false);
				Message msg = Message.obtain(null, 8193);
				activity.serviceMessenger.send(msg);
			}
			if(activity.isReLogin){
				Message msg = Message.obtain(null, 8195, Boolean.valueOf(false));
				activity.serviceMessenger.send(msg);
			}
		} 
    	catch (RemoteException e) {

		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		activity.serviceMessenger = null;
	}

}
