/*
 * Downloads the app package for the version named in the remoteVersion extra into a fixed
 * directory, installs it afterwards, and configures the parent download service before delegating
 * to it.
 */
package com.pelralia.kangtai.service;

import android.content.Intent;
import android.os.Bundle;

import com.pelralia.droid.net.DownloadFileService;

public class MyDownloadApkService extends DownloadFileService {
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Bundle bundle = intent.getExtras();
        String remoteVersion = bundle.getString("remoteVersion");
        String url = "https://cloud.vendor.example/files/Demo%20Smart%20Plug-" + remoteVersion + ".apk";
        setInstallAfterDownload(true);
        setUrl(url);
        setSaveDir("/Demo Smart Plug/apk");
        return super.onStartCommand(intent, flags, startId);
    }

}
