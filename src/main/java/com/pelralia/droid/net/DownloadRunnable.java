/*
 * Runs the download on a background thread for DownloadFileService. It makes saveDir under
 * external storage and takes fileName from the URL's last path segment when none is set. It
 * deletes any old file and fetches url with an Apache HttpClient GET, streaming the body to disk
 * in 1 KB chunks. Progress, completion with the File, or failure text go to the service's handler
 * as messages 1, 0 and 2. The finally block closes the streams and shuts the connection manager
 * down on every path.
 */
package com.pelralia.droid.net;

import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.pelralia.droid.StringIds;
import com.pelralia.droid.c.IoUtil;
import com.pelralia.droid.c.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class DownloadRunnable implements Runnable {
    final DownloadFileService service;
    DownloadRunnable(DownloadFileService service) {
        this.service = service;
    }
    
    @Override
    public void run() {
        InputStream is = null;
        FileOutputStream fos = null;
        HttpClient client = null;
        File storageDir = Environment.getExternalStorageDirectory();
        File dir = new File(storageDir, service.saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (StringUtil.isBlank(service.fileName)) {
            // For ".../files/app.apk" everything after the last slash is used, giving "app.apk".
            service.fileName = StringUtil.getFileName(service.url);
        }
        File apkFile = new File(storageDir, service.saveDir + "/" + service.fileName);
        // Deleting any earlier file keeps an old download from mixing with the new bytes.
        if (apkFile.exists()) {
            apkFile.delete();
        }
        client = new DefaultHttpClient();
        HttpGet get = new HttpGet(service.url);
        
        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() != 200) {
                // A non-200 status is thrown as IOException so it takes the same failure path as
                // network errors.
                throw new IOException("http response status code is not 200");
            }
        	HttpEntity entity = response.getEntity();
        	long length = entity.getContentLength();
        	is = entity.getContent();
        	
			apkFile.createNewFile();
			fos = new FileOutputStream(apkFile);//开始写入流...须捕获异常.采取try catch
			long total = 0;
			byte[] buffer = new byte[1024];
			int count = -1;
			while ((count = is.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
				total += count;
				// With total 51200 and length 102400 this gives 50. A message is sent only after
				// at least 5 more points than the last one sent, which limits notification
				// redraws. An unknown length of -1 makes percent negative, so no progress messages
				// are sent.
				int percent = (int) (total / (double) length * 100);
				if (percent - service.percent >= 5) {
					service.percent = percent;
					service.handler.sendEmptyMessage(1);
				}
			}
			fos.flush();
			fos.close();
			is.close();
			Message msg = service.handler.obtainMessage();
			msg.what = 0;//表示下载结束
			msg.obj = apkFile;
			service.handler.sendMessage(msg);
        } catch (IOException e) {
        	
            Log.e("DownloadFileService", e.getMessage(), e);
            Message msg = service.handler.obtainMessage();
            msg.what = 2;
            msg.obj = service.getResources().getString(StringIds.bugu_download_fail);
            service.handler.sendMessage(msg);
            
        } finally {
            // Closing here as well releases the streams when an exception skipped the explicit
            // closes above.
            IoUtil.close(fos);
            IoUtil.close(is);
            // Shutting down the connection manager releases the HTTP connection on success and
            // failure alike.
            client.getConnectionManager().shutdown();//关闭HTTP连接，立即释放网资源.
        }
    }
}
