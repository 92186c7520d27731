package com.pelralia.kangtai.prefs;

import com.pelralia.kangtai.MyApplication;

import java.io.File;

/**
 * The one folder that holds the device icons: new plugs' default icon, the icons the user picks,
 * and those synced with the cloud.
 */
public class AppFileStore {

    public File getImageDir() {
        File dir = new File(MyApplication.getInstance().getFilesDir(), "images");
        // Made on every call, so the folder exists even if it was deleted. The result of mkdirs is
        // not checked.
        dir.mkdirs();
        return dir;
    }

    /**
     * Same folder as getImageDir.
     */
    public File getStorageDir() {
        return getImageDir();
    }

    /**
     * Same folder as getImageDir.
     */
    public File getDirectory() {
        return getImageDir();
    }
}
