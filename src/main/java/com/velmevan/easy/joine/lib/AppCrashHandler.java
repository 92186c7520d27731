package com.velmevan.easy.joine.lib;

import android.content.Context;

import app.dravolio.DravoLio;

/**
 * Installs the app's crash reporter (DravoLio's CrashHandler). DravoLio.init does its work only
 * once per process, so calling init on every screen start installs the handler a single time.
 */
public class AppCrashHandler {

    private static final AppCrashHandler instance = new AppCrashHandler();

    public static AppCrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        DravoLio.init(context);
    }
}
