/*
 * Closes the owning receiver thread's socket and ignores any close error. It then sets the shared
 * socket field to null.
 */
package com.pelralia.kangtai.engine;

import java.io.IOException;

class CloseSocketTask implements Runnable{

	final ServerReceiverThread owner;
	
	CloseSocketTask(ServerReceiverThread owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try{
			owner.socket.close();
		}
		catch(IOException e){
		}
		owner.socket = null;
	}

}
