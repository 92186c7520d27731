/*
 * Started service that runs two periodic jobs on separate single-thread schedulers: a device sync
 * every 3 seconds and an image sync every 5 seconds, each first running after one full period.
 * Each start command passes both existing schedulers to ExecutorUtils.shutdown before creating new
 * ones, and onDestroy does the same.
 */
package com.pelralia.kangtai.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelralia.droid.c.ExecutorUtils;
import com.pelralia.kangtai.engine.SyncUpDeviceTask;
import com.pelralia.kangtai.engine.SyncUpImageTask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SynchUpService extends Service {
    
    private ScheduledExecutorService localExecutor;
    private ScheduledExecutorService serverExecutor;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so any bind attempt throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public void onDestroy(){
        ExecutorUtils.shutdown(localExecutor);
        ExecutorUtils.shutdown(serverExecutor);
    }

    
    @Override
    public int onStartCommand(Intent intent, int flag, int startId){
       ExecutorUtils.shutdown(localExecutor);
       ExecutorUtils.shutdown(serverExecutor);
       localExecutor = Executors.newSingleThreadScheduledExecutor();
       // Fixed rate from a 3000 ms initial delay: runs start at about 3 s, 6 s, 9 s after this
       // call.
       localExecutor.scheduleAtFixedRate(new SyncUpDeviceTask(this), 3000, 3000, TimeUnit.MILLISECONDS);
       serverExecutor = Executors.newSingleThreadScheduledExecutor();
       // Runs on its own scheduler, so a slow image sync does not delay the device sync.
       serverExecutor.scheduleAtFixedRate(new SyncUpImageTask(this), 5000, 5000, TimeUnit.MILLISECONDS);
       return START_STICKY;
    }

}
