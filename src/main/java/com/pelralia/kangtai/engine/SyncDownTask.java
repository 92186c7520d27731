/*
 * Pulls the server's Wi-Fi and RF device lists into the local database, then downloads any device
 * images missing from the image directory, and finally posts one message to the caller's handler.
 * run calls syncWifiDevices, syncRFDevices and syncImages in that order, so the image step reads
 * active devices after both lists have been merged. Each list sync fetches JSON using the stored
 * username and password and merges it inside one database transaction. Server rows missing locally
 * are added, and local rows are overwritten or deleted only when their sync flag is 1; rows with
 * any other flag are left as they are. Network and download errors are logged, not thrown.
 */
package com.pelralia.kangtai.engine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.database.DatabaseHelper;
import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.database.RFDeviceDao;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.prefs.AppFileStore;
import com.pelralia.kangtai.prefs.Preferences;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SyncDownTask extends AbstractHttpTask {
    
    private Preferences settings;
    private AppFileStore fileStorage;
    /**
     * Receives the single completion message at the end of run and is used nowhere else in this
     * class.
     */
    private Handler handler;
    
    public SyncDownTask(Context context, Handler handler){
        this.handler = handler;
        settings = new Preferences(context);
        fileStorage = new AppFileStore();
    }
    
    /**
     * Linear search by exact MAC string that returns the first match or null, so duplicate MACs in
     * the local list resolve to whichever comes first. A listed device with a null MAC makes
     * equals throw.
     */
    private Device findDevice(List<Device> list, String mac){
        for(Device d : list){
            if(d.getMacAddress().equals(mac)){
                return d;
            }
        }
        return null;
    }
    
    /**
     * RF devices are keyed by the pair of MAC and address code, so one MAC can carry several RF
     * entries; both strings must match exactly.
     */
    private RFDevice findRFDevice(List<RFDevice> list, String mac, String addressCode){
        for(RFDevice d : list){
            if(d.getMacAddress().equals(mac) && d.getAddressCode().equals(addressCode)){
                return d;
            }
        }
        return null;
    }
    
    /**
     * Compares canonical paths, which resolve '..' segments and symbolic links, so a name such as
     * '../x.png' lands outside dir and gives false. The separator is appended so that a sibling
     * such as '/images2/a' is not taken to be inside '/images'. An IOException while resolving
     * either path counts as outside.
     */
    private boolean isInDirectory(File dir, File file){
        try {
            String dirPath = dir.getCanonicalPath();
            if(!dirPath.endsWith(File.separator)){
                dirPath = dirPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException ex) {
            Log.e("SynchDownDataTask", ex.getMessage(), ex);
            return false;
        }
    }
    
    private void syncWifiDevices(){
        Uri.Builder builder = Uri.parse("https://sync-server.example/api/device/wifi/list").buildUpon();
        builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
        builder.appendQueryParameter("username", settings.getUsername());
        builder.appendQueryParameter("password", settings.getPassword());
        String url = builder.build().toString();
        // A failed request leaves json null, which is then given to isEmptyJson; the local table
        // is touched only when that check passes.
        String json = null;
        try {
            json = getJson(url);
        } catch (Exception ex) {
            Log.e("SynchDownDataTask", ex.getMessage(), ex);
        }
        if (!StringUtil.isEmptyJson(json)) {
            List<Device> serverList = Device.parseDevices(json);
            // The local read and every add, update and delete below are committed together by the
            // two calls after the delete loop.
            DatabaseHelper.getInstance().beginTransaction();
            DeviceDao deviceDao = new DeviceDao();
            List<Device> localList = deviceDao.getDevices();
            //update data
            for(Device svr : serverList){
                // Each matched local device is removed from localList, so after this loop
                // localList holds only devices the server no longer lists. Example: local {A, B,
                // C} and server {A, D}: D is added, A is updated if its flag is 1, and B and C are
                // left for the delete pass.
                Device loc = findDevice(localList, svr.getMacAddress());
                if(loc == null){
                    deviceDao.addDevice(svr, true);
                } else {
                    // A sync flag of 1 lets the server copy replace the local row; any other value
                    // keeps the local row unchanged.
                    if(loc.getSyncFlag() == 1){
                        deviceDao.updateDevice(svr, true);
                    }
                    localList.remove(loc);
                }
            }
            //delete data
            for(Device loc : localList){
                // Only devices flagged 1 are deleted; other devices the server no longer lists are
                // kept.
                if(loc.getSyncFlag() == 1){
                    deviceDao.deleteDevice(loc);
                }
            }
            DatabaseHelper.getInstance().setTransactionSuccessful();
            DatabaseHelper.getInstance().endTransaction();
        }
    }
    
    /**
     * Same merge as syncWifiDevices, applied to RF devices with the MAC and address-code pair as
     * the key.
     */
    private void syncRFDevices(){
        Uri.Builder builder = Uri.parse("https://sync-server.example/api/device/rf/list").buildUpon();
        builder.appendQueryParameter("accessKey", "YOUR_ACCESS_KEY");
        builder.appendQueryParameter("username", settings.getUsername());
        builder.appendQueryParameter("password", settings.getPassword());
        String url = builder.build().toString();
        String json = null;
        try {
            json = getJson(url);
        } catch (Exception ex) {
            Log.e("SynchDownDataTask", ex.getMessage(), ex);
        }
        if (!StringUtil.isEmptyJson(json)) {
            List<RFDevice> serverList = RFDevice.parseRFDevices(json);
            DatabaseHelper.getInstance().beginTransaction();
            RFDeviceDao deviceDao = new RFDeviceDao();
            List<RFDevice> localList = deviceDao.getRFDevices();
            //update data
            for(RFDevice svr : serverList){
                RFDevice loc = findRFDevice(localList, svr.getMacAddress(), svr.getAddressCode());
                if(loc == null){
                    deviceDao.addRFDevice(svr, true);
                } else {
                    if(loc.getSyncFlag() == 1){
                        deviceDao.updateRFDevice(svr, true);
                    }
                    localList.remove(loc);
                }
            }
            //delete data
            for(RFDevice loc : localList){
                if(loc.getSyncFlag() == 1){
                    deviceDao.deleteRFDevice(loc);
                }
            }
            DatabaseHelper.getInstance().setTransactionSuccessful();
            DatabaseHelper.getInstance().endTransaction();
        }
    }
    
    /**
     * Reads active devices from the tables just merged and fetches each referenced image that is
     * not yet on disk. A non-empty file that already exists is never downloaded again, so an image
     * changed on the server under the same name is not refreshed.
     */
    private void syncImages(){
        File fileDir = fileStorage.getImageDir();
        DeviceDao deviceDao = new DeviceDao();
        List<Device> deviceList = deviceDao.getActiveDevices();
        for(Device dev : deviceList){
            String name = dev.getImageName();
            if(StringUtil.isBlank(name)){
                continue;
            } else {
                File file = new File(fileDir, name);
                // Names come from the synced device data; a name that resolves outside the image
                // directory is skipped.
                if(!isInDirectory(fileDir, file)){
                    continue;
                }
                // The zero-length file is deleted so that the exists check below starts a fresh
                // download.
                if(file.exists() && file.length() == 0){
                    //if file exists but is 0
                    file.delete();
                }
                if(!file.exists()){
                    String fileUrl = "http://sync-server.example/UploadedFile/" + name;
                    try{
                        // A failure is logged and the loop moves on to the next device; a
                        // zero-length file left behind would be removed and retried by the check
                        // above on a later run.
                        downloadFile(fileUrl, file);
                    } catch(Exception ex) {
                        Log.e("SynchDownDataTask", ex.getMessage(), ex);
                    }
                }
            }
        }
        // RF images go to the same directory under the same rules, so a Wi-Fi device and an RF
        // device naming the same file share one download.
        RFDeviceDao rfDeviceDao = new RFDeviceDao();
        List<RFDevice> rfDeviceList = rfDeviceDao.getActiveRFDevices();
        for(RFDevice dev : rfDeviceList){
            String name = dev.getImageName();
            if(StringUtil.isBlank(name)){
                continue;
            } else {
                File file = new File(fileDir, name);
                if(!isInDirectory(fileDir, file)){
                    continue;
                }
                if(file.exists() && file.length() == 0){
                    //if file exists but is 0
                    file.delete();
                }
                if(!file.exists()){
                    String fileUrl = "http://sync-server.example/UploadedFile/" + name;
                    try{
                        downloadFile(fileUrl, file);
                    } catch(Exception ex) {
                        Log.e("SynchDownDataTask", ex.getMessage(), ex);
                    }
                }
            }
        }
    }
    
    /**
     * The steps run one after another on the calling thread; since each step logs its own network
     * errors, the handler gets 13107 even when nothing could be fetched.
     */
    @Override
    public void run(){
        syncWifiDevices();
        syncRFDevices();
        syncImages();
        handler.sendEmptyMessage(13107);
    }
    
}
