/*
 * Uploads at most one queued image per run: it takes the oldest queue entry, posts the file as a
 * multipart form together with the account fields and the image name, and removes the entry once
 * the post succeeds. An entry whose file is gone from the image directory is dropped without
 * uploading, while a failed post leaves the entry in place, so the same image comes first again on
 * the next run. An uploading flag on the application object stops a run that finds it set, and the
 * finally block clears it on every exit path, including the early returns.
 */
package com.pelralia.kangtai.engine;

import android.content.Context;
import android.util.Log;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.database.ImageQueueDao;
import com.pelralia.kangtai.domain.Record;
import com.pelralia.kangtai.prefs.AppFileStore;
import com.pelralia.kangtai.prefs.Preferences;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class SyncUpImageTask extends AbstractHttpTask {
    
    private Preferences settings;
    
    public SyncUpImageTask(Context context){
        settings = new Preferences(context);
    }
    
    @Override
    public void run(){
        if(!MyApplication.getInstance().isUploadingImage()){
            MyApplication.getInstance().setUploadingImage(true);
            try{
                ImageQueueDao queueDao = new ImageQueueDao();
                Record record = queueDao.getOldestImageItem();
                if(record == null){//if the queue is empty, do nothing
                    return;
                }
                String name = record.getName();
                if(StringUtil.isBlank(name)){
                    return;
                }
                AppFileStore fileStorage = new AppFileStore();
                File fileDir = fileStorage.getImageDir();
                // The file is looked up in the same image directory that SyncDownTask downloads
                // into.
                File file = new File(fileDir, name);
                if(!file.exists()){//if the file was deleted, remove it
                    queueDao.removeImageItem(record);
                    return;
                }
                
                //begin to upload image
                MultipartEntity multipartEntity = new MultipartEntity();

                Charset utf8 = Charset.forName("UTF-8");
                
                try {
                    multipartEntity.addPart("accessKey", new StringBody("YOUR_ACCESS_KEY", utf8));
                    multipartEntity.addPart("username", new StringBody(settings.getUsername(), utf8));
                    multipartEntity.addPart("password", new StringBody(settings.getPassword(), utf8));
                    multipartEntity.addPart("imageName", new StringBody(name, utf8));
                } catch (UnsupportedEncodingException ex) {
                    Log.e("SynchUpImageTask", ex.getMessage(), ex);
                }
                
                // The file part is named file and is added after the four text parts.
                FileBody fileBody = new FileBody(file);
                multipartEntity.addPart("file", fileBody);
                Log.d("SynchUpImageTask", "fileBody" + fileBody);
                
                boolean success = false;
                try {
                    success = postEntity("https://sync-server.example/device/image/upload", multipartEntity);
                } catch (Exception ex) {
                    Log.e("SynchUpImageTask", ex.getMessage(), ex);
                }
                // Only a true result removes the entry; a false or thrown post keeps it as the
                // oldest entry for the next run.
                if(success){
                    //upload successfully, remove the item
                    queueDao.removeImageItem(record);
                }
            } finally{
                MyApplication.getInstance().setUploadingImage(false);
            }
        }
    }
    
}
