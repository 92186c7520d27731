/*
 * Shares one lazily created object that holds login state and relay connection details in public
 * fields; because creation is synchronized, concurrent first callers get the same instance.
 */
package com.pelralia.kangtai.domain;

public class Session {
	private static Session instance;
	public boolean loggedIn;
	public int relayPort;
	public String sessionKey;
	public String macAddress;
	public String relayHost;
	public int keepAliveInterval;
	
	private Session(){
		loggedIn = false;
	}
	
	public static synchronized Session getInstance(){
		if(instance == null){
			instance = new Session();
		}
		return instance;
	}
}
