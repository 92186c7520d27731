package com.pelralia.droid.a;

import android.app.Application;

/**
 * Application base class; its flag tells whether the custom toast layout is
 * used for download messages.
 */
public class BaseApplication extends Application {
    
    /**
     * This class has no setter for the flag, so the getter returns false.
     */
    private boolean customToastEnabled = false;
    private boolean initialized = true;
    
    public boolean getCustomToastEnabled() {
        return customToastEnabled;
    }
}
