/*
 * Handles the download thread's messages on the Looper the handler was created on. Code 0 carries
 * the finished File: the notification is cancelled, then the APK is installed or a finish toast is
 * shown, and the service stops. Code 1 redraws the notification from the service's percent and
 * progress fields. Code 2 carries a failure text that is toasted before the notification is
 * cancelled and the service stops.
 */
package com.pelralia.droid.net;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelralia.droid.StringIds;
import com.pelralia.droid.ViewIds;
import com.pelralia.droid.a.BaseApplication;
import com.pelralia.droid.b.CustomToast;

import java.io.File;

class DownloadHandler extends Handler {
    final DownloadFileService service;
    DownloadHandler(DownloadFileService service) {
        super();
        this.service = service;
    }
    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
                case 0:
                    final File apkFile = (File) msg.obj;
                    //取消通知
                    service.notificationManager.cancel(1415926);
                    if (service.getInstallAfterDownload()) {
                        service.installApk(apkFile, service);
                    } else {
                        // The application context is cast to BaseApplication, so the app's
                        // Application class must extend it or this throws ClassCastException.
                        if (((BaseApplication)service.getApplicationContext()).getCustomToastEnabled()) {
                            Toast toast = CustomToast.makeCustomText(service, service.getResources().getString(StringIds.bugu_download_finish), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            Toast.makeText(service, service.getResources().getString(StringIds.bugu_download_finish), Toast.LENGTH_SHORT).show();
                        }
                    }
                    service.stopSelf();//删除服务
                    break;
                case 1:
                    // service.progress is passed as a drawable resource id for the image view.
                    service.remoteViews.setImageViewResource(ViewIds.bugu_download_image, service.progress);
                    // With percent 35 the text is the download_percent string followed by "35%";
                    // the bar below uses a maximum of 100 and is not indeterminate.
                    service.remoteViews.setTextViewText(ViewIds.bugu_download_text, service.getResources().getString(StringIds.bugu_download_percent) + service.percent + "%");
                    service.remoteViews.setProgressBar(ViewIds.bugu_download_progress, 100, service.percent, false);
                    service.notification.contentView = service.remoteViews;
                    // Re-posting under the same id redraws the existing notification in place
                    // instead of adding a new one.
                    service.notificationManager.notify(1415926, service.notification);
                    break;
                case 2:
                    //下载失败
                    Toast.makeText(service, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    service.notificationManager.cancel(1415926);//取消通知
                    // Stopping here ends the service on failure as well as on success, in case 0.
                    service.stopSelf();//删除服务
                    break;
            }
        }
    }
}
