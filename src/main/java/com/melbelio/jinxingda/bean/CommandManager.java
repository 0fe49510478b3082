/*
 * Singleton key-value store of device status strings, shared through one static map. Callers set,
 * read or clear entries by key.
 */
package com.melbelio.jinxingda.bean;

import java.util.HashMap;

public class CommandManager {
	
	private final String tag = getClass().getSimpleName();

	private static CommandManager instance;

	/**
	 * Static, so every instance reads and writes the same entries.
	 */
	private static final HashMap<String, String> mDeviceStatus = new HashMap<String, String>();	
	
	public static CommandManager getInstance(){
		// The instance is created on the first call and reused afterwards.
		if(instance == null){
			instance = new CommandManager();
		}
		return instance;
	}	
	
	public String getDeviceStatus(String key) {
		// Returns null for a key that has never been set or was removed by clearDeviceStatus.
		return mDeviceStatus.get(key);
	}

	public void setDeviceStatus(String key, String value) {
		mDeviceStatus.put(key, value);
	}
	
	public void clearDeviceStatus() {
		mDeviceStatus.clear();
	}
}
