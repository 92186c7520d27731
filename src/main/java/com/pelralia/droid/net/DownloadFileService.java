/*
 * Downloads a file from url into saveDir on external storage and reports progress in a
 * notification. onStartCommand posts the notification, queues a zero-progress refresh and starts a
 * DownloadRunnable thread. That thread reads url, saveDir and fileName and writes percent. It
 * sends messages to the handler, which redraws the notification from these package-private fields,
 * then installs the file or shows a toast and stops the service. setUrl and setSaveDir must be
 * called before the service starts.
 */
package com.pelralia.droid.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.pelralia.droid.LayoutIds;
import com.pelralia.droid.StringIds;

import java.io.File;

abstract public class DownloadFileService extends Service {
    int percent = 0;
    int progress;
    /**
     * Created with the no-argument Handler constructor while the service is being constructed, so
     * it binds to that thread's Looper, the main thread for services, and the download thread's
     * messages run there.
     */
    Handler handler = new DownloadHandler(this);
    String url;
    String saveDir;
    String fileName;
    Notification notification;
    RemoteViews remoteViews;
    NotificationManager notificationManager;
    private boolean installAfterDownload;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        remoteViews = new RemoteViews(this.getPackageName(), LayoutIds.bugu_download);
        notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.tickerText = this.getResources().getString(StringIds.bugu_download_ticker);
        notification.when = System.currentTimeMillis();
        notification.contentView = remoteViews;
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every later notify and cancel in DownloadHandler uses this same id, so they update or
        // remove this one notification.
        notificationManager.notify(1415926, notification);
        // Message 1 makes the handler draw the bar at the current percent, which is 0 here.
        handler.sendEmptyMessage(1);//开始下载，进度为0.
        DownloadRunnable downloadRunnable = new DownloadRunnable(this);
        Thread downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
        // START_STICKY lets the system restart the service after it is killed; onStartCommand
        // ignores the intent, so a null one does not matter here.
        return Service.START_STICKY;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setInstallAfterDownload(boolean installAfterDownload) {
        this.installAfterDownload = installAfterDownload;
    }

    public boolean getInstallAfterDownload() {
        return installAfterDownload;
    }

    final void installApk(File apkFile, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A service is not an Activity, so the new-task flag is required for startActivity to
        // launch the installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //执行动作
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive"); 
        context.startActivity(intent);
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }
}
