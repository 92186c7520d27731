/*
 * Initializes the DravoLio library at application start and publishes this object through a static
 * accessor. It also holds three flags, active (initially true), syncing and uploadingImage, read
 * and written through plain accessors.
 */
package com.pelralia.kangtai;

import com.pelralia.droid.a.BaseApplication;

import app.dravolio.DravoLio;

public class MyApplication extends BaseApplication {

	private boolean active = true;
	private boolean syncing = false;
	private boolean uploadingImage = false;
	
	private static MyApplication instance;

	public static MyApplication getInstance() {
		// Returns null until onCreate has run.
		return instance;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}

	public void setUploadingImage(boolean uploadingImage) {
		this.uploadingImage = uploadingImage;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isSyncing() {
		return syncing;
	}

	public boolean isUploadingImage() {
		return uploadingImage;
	}

	@Override
	public void onCreate() {
		super.onCreate();
        DravoLio.init(this);
        // The instance is published only after DravoLio.init returns.
        instance = this;
	}
	
}
