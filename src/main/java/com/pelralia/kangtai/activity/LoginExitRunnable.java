package com.pelralia.kangtai.activity;

import android.os.Process;

/**
 *
 * Runnable task for exiting app in <em>LoginActivity</em>.
 *
 */
class LoginExitRunnable implements Runnable {
	
	final LoginActivity activity;
	
	LoginExitRunnable(LoginActivity activity){
		this.activity = activity;
	}
    
	/**
	 * Kills the whole app process, not only the activity.
	 */
	@Override
	public void run() {
		Process.killProcess(Process.myPid());
	}

}
