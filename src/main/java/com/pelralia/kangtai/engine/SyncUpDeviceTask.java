/*
 * Pushes locally changed Wi-Fi and RF devices to the server, one form POST per device, and marks
 * each device synced only when its POST reports success. run reads the unsynced rows from the
 * database, sends operation types 1 and 2 through the edit call and type 3 through the delete
 * call, and skips every other type, leaving those rows unsynced. A syncing flag on the application
 * object guards the whole pass: a run that finds it set does nothing, and the finally block clears
 * it even if a DAO call throws. Failed posts are only logged, so those rows stay unmarked for a
 * later run.
 */
package com.pelralia.kangtai.engine;

import android.content.Context;
import android.util.Log;

import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.database.DeviceDao;
import com.pelralia.kangtai.database.RFDeviceDao;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.prefs.Preferences;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class SyncUpDeviceTask extends AbstractHttpTask {
    
    /**
     * Supplies the username and password that every request below sends as form fields.
     */
    private Preferences settings;
    
    public SyncUpDeviceTask(Context context){
        settings = new Preferences(context);
    }
    
    /**
     * Sends the device's full editable state, which is why one method serves both operation types
     * 1 and 2. If building the entity fails, entity stays null and is still passed to postEntity;
     * the device is marked only when postEntity returns true.
     */
    private void uploadWifiDevice(Device dev){
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
        parameters.add(new BasicNameValuePair("username", settings.getUsername()));
        parameters.add(new BasicNameValuePair("password", settings.getPassword()));
        
        parameters.add(new BasicNameValuePair("macAddress", dev.getMacAddress()));
        parameters.add(new BasicNameValuePair("companyCode", dev.getCompanyCode()));
        parameters.add(new BasicNameValuePair("deviceType", dev.getDeviceType()));
        
        parameters.add(new BasicNameValuePair("authCode", dev.getAuthCode()));
        parameters.add(new BasicNameValuePair("deviceName", dev.getDeviceName()));
        parameters.add(new BasicNameValuePair("imageName", dev.getImageName()));
        // Numbers are sent as decimal text by concatenating with an empty string, so an order
        // number of 3 is posted as "3".
        parameters.add(new BasicNameValuePair("orderNumber", dev.getOrderNumber() + ""));
        parameters.add(new BasicNameValuePair("lastOperation", dev.getLastOperation() + ""));
        
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException ex) {
            Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
        }
        boolean success = false;
        try {
            success = postEntity("https://sync-server.example/api/device/wifi/edit", entity);
        } catch (Exception ex) {
            Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
        }
        // A false return or an exception from postEntity skips markSynced, so the row stays in the
        // unsynced set for the next pass.
        if(success){
            DeviceDao deviceDao = new DeviceDao();
            deviceDao.markSynced(dev);
        }
    }
    
    /**
     * RF version of the upload: addressCode goes with macAddress, the same pair SyncDownTask uses
     * as the RF key, and type takes the place of companyCode, deviceType and authCode.
     */
    private void uploadRFDevice(RFDevice dev){
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
        parameters.add(new BasicNameValuePair("username", settings.getUsername()));
        parameters.add(new BasicNameValuePair("password", settings.getPassword()));
        parameters.add(new BasicNameValuePair("macAddress", dev.getMacAddress()));
        parameters.add(new BasicNameValuePair("type", dev.getType() + ""));
        parameters.add(new BasicNameValuePair("addressCode", dev.getAddressCode()));
        parameters.add(new BasicNameValuePair("deviceName", dev.getDeviceName()));
        parameters.add(new BasicNameValuePair("imageName", dev.getImageName()));
        parameters.add(new BasicNameValuePair("orderNumber", dev.getOrderNumber() + ""));
        parameters.add(new BasicNameValuePair("lastOperation", dev.getLastOperation() + ""));
        
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException ex) {
            Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
        }
        boolean success = false;
        try {
            success = postEntity("https://sync-server.example/api/device/rf/edit", entity);
        } catch (Exception ex) {
            Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
        }
        if(success){
            RFDeviceDao deviceDao = new RFDeviceDao();
            deviceDao.markRFSynced(dev);
        }
    }
    
    /**
     * Sends only the MAC and lastOperation. On success the local row goes to markSynced, the same
     * call used after an upload; this method does not delete the row itself.
     */
    private void deleteWifiDevice(Device dev){
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
        parameters.add(new BasicNameValuePair("username", settings.getUsername()));
        parameters.add(new BasicNameValuePair("password", settings.getPassword()));
        parameters.add(new BasicNameValuePair("macAddress", dev.getMacAddress()));
        parameters.add(new BasicNameValuePair("lastOperation", dev.getLastOperation() + ""));
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException ex) {
            Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
        }
        boolean success = false;
        try {
            success = postEntity("https://sync-server.example/api/device/wifi/delete", entity);
        } catch (Exception ex) {
            Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
        }
        if(success){
            DeviceDao deviceDao = new DeviceDao();
            deviceDao.markSynced(dev);
        }
    }
    
    /**
     * Identifies the RF device by the MAC and address-code pair, as the RF upload does.
     */
    private void deleteRFDevice(RFDevice dev){
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
        parameters.add(new BasicNameValuePair("username", settings.getUsername()));
        parameters.add(new BasicNameValuePair("password", settings.getPassword()));
        parameters.add(new BasicNameValuePair("macAddress", dev.getMacAddress()));
        parameters.add(new BasicNameValuePair("addressCode", dev.getAddressCode()));
        parameters.add(new BasicNameValuePair("lastOperation", dev.getLastOperation() + ""));
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException ex) {
            Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
        }
        boolean success = false;
        try {
            success = postEntity("https://sync-server.example/api/device/rf/delete", entity);
        } catch (Exception ex) {
            Log.e("SynchUpDeviceTask", ex.getMessage(), ex);
        }
        if(success){
            RFDeviceDao deviceDao = new RFDeviceDao();
            deviceDao.markRFSynced(dev);
        }
    }
    
    @Override
    public void run(){
        if(!MyApplication.getInstance().isSyncing()){
            MyApplication.getInstance().setSyncing(true);
            // The try/finally clears the flag even when a DAO call throws; without it, every later
            // run would find the flag set and return without syncing.
            try{
                DeviceDao deviceDao = new DeviceDao();
                List<Device> list = deviceDao.getUnsyncedDevices();
                for(Device dev : list){
                    int op = dev.getOperationType();
                    switch(op) {
                    // Types 1 and 2 both go to uploadWifiDevice because the edit request carries
                    // the complete device state; type 3 deletes, and any other type is left
                    // unsynced.
                    case 1:
                        uploadWifiDevice(dev);
                        break;
                    case 2:
                        uploadWifiDevice(dev);
                        break;
                    case 3:
                        deleteWifiDevice(dev);
                        break;
                    default:
                        break;
                    }
                }
                // RF devices are handled after all Wi-Fi devices, inside the same guarded pass.
                RFDeviceDao rfDeviceDao = new RFDeviceDao();
                List<RFDevice> rfList = rfDeviceDao.getUnsyncedRFDevices();
                for(RFDevice dev : rfList){
                    int op = dev.getOperationType();
                    switch(op) {
                    case 1:
                        uploadRFDevice(dev);
                        break;
                    case 2:
                        uploadRFDevice(dev);
                        break;
                    case 3:
                        deleteRFDevice(dev);
                        break;
                    default:
                        break;
                    }
                }
            }finally{
                MyApplication.getInstance().setSyncing(false);
            }
        }
    }
    
}
