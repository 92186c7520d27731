package com.pelralia.kangtai.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class AddAntiThiefServiceConnection implements ServiceConnection {
	
	final AddAntiThiefActivity activity;
	
	AddAntiThiefServiceConnection(AddAntiThiefActivity activity){
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		activity.serviceMessenger = new Messenger(arg1);
        try {
			//向服务注册回复用的Messenger
			Message msg = Message.obtain(null, 
					1);
			msg.replyTo = activity.replyMessenger;
			activity.serviceMessenger.send(msg);
		} catch (RemoteException e) {
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		activity.serviceMessenger = null;
	}

}
