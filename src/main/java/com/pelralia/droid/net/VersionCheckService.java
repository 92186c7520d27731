/*
 * Reads the extras "download", "package", "urlString", "notification" and "theme" from each start
 * intent into fields. The version code and settings are kept on the service, which is handed to
 * VersionCheckTask and to both dialog listeners. showUpgradeDialog builds the offer with the
 * optional theme. No check runs unless both the download class and the package info resolve.
 */
package com.pelralia.droid.net;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.pelralia.droid.StringIds;

/**
 * Reads the download class, package name and check URL from the start intent,
 * looks up the installed version code of that package and runs a version check
 * task against the URL. The upgrade offer is shown as a system alert dialog.
 */
public class VersionCheckService extends Service {

    String remoteVersionName;
    int versionCode;
    int updateVersion;
    Class downloadClass;
    boolean showNotification;
    private int themeId;

    @SuppressLint(value = "NewApi")
    final void showUpgradeDialog() {
        AlertDialog.Builder builder;
        // The themed Builder constructor exists only from API 11, which the SuppressLint covers; a
        // theme extra of 0, the default, falls back to the unthemed builder.
        if (Build.VERSION.SDK_INT >= 11 && themeId != 0) {
            builder = new AlertDialog.Builder(this.getApplicationContext(), themeId);
        } else {
            builder = new AlertDialog.Builder(this.getApplicationContext());
        }
        builder.setMessage(this.getResources().getString(StringIds.bugu_version_found_new));
        builder.setPositiveButton(this.getResources().getString(StringIds.bugu_version_upgrade_now), new UpdateConfirmListener(this));
        builder.setNegativeButton(this.getResources().getString(StringIds.bugu_version_next_time), new CancelListener(this));
        Dialog dialog = builder.create();
        // The dialog is built on the application context with no Activity window, so it is shown
        // as a system alert window, which needs the SYSTEM_ALERT_WINDOW permission.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is used only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String downloadClassName = intent.getStringExtra("download");
        try {
            // If the class is not found the error is only logged; downloadClass stays unset and
            // the null check below skips the version check.
            downloadClass = Class.forName(downloadClassName);
        } catch (ClassNotFoundException e) {
            Log.e("VersionCheckService", e.getMessage(), e);
        }
        if (downloadClass != null) {
            String packageName = intent.getStringExtra("package");
            String urlString = intent.getStringExtra("urlString");
            showNotification = intent.getBooleanExtra("notification", false);
            themeId = intent.getIntExtra("theme", 0);
            PackageInfo pi = null;
            try {
                pi = this.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("VersionCheckService", e.getMessage(), e);
            }
            // A package that is not installed leaves pi null, so no task runs and versionCode
            // keeps its previous value.
            if (pi != null) {
                versionCode = pi.versionCode;
                VersionCheckTask checkTask = new VersionCheckTask(this);
                checkTask.execute(urlString);
            }
        }
        // START_NOT_STICKY keeps the system from recreating the service with a null intent, which
        // the extras lookups above could not handle.
        return Service.START_NOT_STICKY;
    }
}
