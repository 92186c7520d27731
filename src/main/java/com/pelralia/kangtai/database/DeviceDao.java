/*
 * Stores the signed-in user's plugs in t_device and tracks which local changes still need syncing.
 * Each write stamps last_operation with the current time and an operation_type: 1 from addDevice,
 * 2 from updateDevice, 3 from markDeleted. It also sets is_synch to 0 for local edits or 1 when
 * the change came from sync. Deletes are soft: markDeleted flags the row, getUnsyncedDevices hands
 * it out in time order, and markSynced then removes it for good, while other synced rows just get
 * is_synch set to 1.
 */
package com.pelralia.kangtai.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.droid.c.StringUtil;
import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.domain.Device;
import com.pelralia.kangtai.prefs.Preferences;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {
    
    /**
     * Supplies the current username; every query and write here is filtered or tagged by it, so
     * each user sees only their own rows.
     */
    private Preferences userSession;
    
    public DeviceDao(){
        MyApplication mApp = MyApplication.getInstance();
        userSession = new Preferences(mApp);
    }
    
    /**
     * Columns are mapped onto Device fields of different names: _id goes to id,
     * operation_type to operationType, is_synch to syncFlag and is_deleted to deletedFlag. Other
     * code reads them back under those names.
     */
    private Device cursorToDevice(Cursor cursor){
        Device device = new Device();
        device.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        device.setMacAddress(cursor.getString(cursor.getColumnIndex("mac")));
        device.setDeviceName(cursor.getString(cursor.getColumnIndex("name")));
        device.setImageName(cursor.getString(cursor.getColumnIndex("image_name")));
        device.setCompanyCode(cursor.getString(cursor.getColumnIndex("company_code")));
        device.setDeviceType(cursor.getString(cursor.getColumnIndex("device_type")));
        device.setAuthCode(cursor.getString(cursor.getColumnIndex("auth_code")));
        device.setOrderNumber(cursor.getInt(cursor.getColumnIndex("order_number")));
        device.setLastOperation(cursor.getLong(cursor.getColumnIndex("last_operation")));
        device.setOperationType(cursor.getInt(cursor.getColumnIndex("operation_type")));
        device.setSyncFlag(cursor.getInt(cursor.getColumnIndex("is_synch")));
        device.setDeletedFlag(cursor.getInt(cursor.getColumnIndex("is_deleted")));
        return device;
    }
    
    /**
     * Includes soft-deleted rows and has no ORDER BY; getActiveDevices gives the filtered, ordered
     * list.
     */
    public List getDevices(){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        List devList = new ArrayList();
        Cursor cursor = dh.query("SELECT * FROM t_device WHERE username=?", new String[]{userSession.getUsername()});
        while(cursor.moveToNext()){
            devList.add(cursorToDevice(cursor));
        }
        cursor.close();
        return devList;
    }
    
    /**
     * Flags rows for this MAC in both t_device and t_rf_device, so RF devices stored under the
     * plug's MAC are soft-deleted along with it.
     */
    public void markDeleted(Device device){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("last_operation", System.currentTimeMillis());
        cv.put("operation_type", 3);
        cv.put("is_synch", 0);
        cv.put("is_deleted", 1);
        dh.update("t_device", cv, "username=? AND mac=?", new String[]{userSession.getUsername(), device.getMacAddress()});
        dh.update("t_rf_device", cv, "username=? AND mac=?", new String[]{userSession.getUsername(), device.getMacAddress()});
    }
    
    /**
     * Overwrites the editable columns of the row matched by username and MAC, and returns with no
     * write if the MAC is blank. A sync write also clears is_deleted, making a soft-deleted row
     * active again; a local edit leaves is_deleted as stored and only marks the row unsynced.
     */
    public void updateDevice(Device device, boolean isSynch){
        if(StringUtil.isBlank(device.getMacAddress())){
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("name", device.getDeviceName());
        cv.put("image_name", device.getImageName());
        cv.put("company_code", device.getCompanyCode());
        cv.put("device_type", device.getDeviceType());
        cv.put("auth_code", device.getAuthCode());
        cv.put("order_number", device.getOrderNumber());
        cv.put("last_operation", System.currentTimeMillis());
        cv.put("operation_type", 2);
        if(isSynch){
            cv.put("is_synch", 1);
            cv.put("is_deleted", 0);
        }
        else{
            cv.put("is_synch", 0);
        }
        DatabaseHelper dh = DatabaseHelper.getInstance();
        dh.update("t_device", cv, "username=? AND mac=?", new String[]{userSession.getUsername(), device.getMacAddress()});
    }
    
    /**
     * No check is made for an existing row with the same username and MAC before inserting.
     */
    public void addDevice(Device device, boolean isSynch){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("username", userSession.getUsername());
        cv.put("mac", device.getMacAddress());
        cv.put("name", device.getDeviceName());
        cv.put("image_name", device.getImageName());
        cv.put("auth_code", device.getAuthCode());
        cv.put("company_code", device.getCompanyCode());
        cv.put("device_type", device.getDeviceType());
        // Synced devices keep the given order number; local additions go after the user's highest.
        if(isSynch){            
            cv.put("order_number", device.getOrderNumber());
            cv.put("is_synch", 1);
        }
        else{
            // place the new device after the user's highest existing order number
            Cursor c = dh.query("SELECT max(order_number) FROM t_device WHERE username=?", new String[]{userSession.getUsername()});
            int orderNum = 0;
            // max() always returns one row, and when the user has no devices it is NULL, which
            // getInt reads as 0, so the first device gets 1. With existing orders 0, 3 and 5, the
            // new device gets 6.
            if(c.moveToFirst()){
                int num = c.getInt(0);
                orderNum = num + 1;
            }
            c.close();
            // Written back to the passed device so the caller sees the assigned position.
            device.setOrderNumber(orderNum);
            cv.put("order_number", orderNum);
            cv.put("is_synch", 0);
        }
        cv.put("last_operation", System.currentTimeMillis());
        cv.put("operation_type", 1);
        cv.put("is_deleted", 0);
        dh.insert("t_device", cv);
    }
    
    /**
     * Only rows not soft-deleted, in ascending order_number.
     */
    public List getActiveDevices(){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        List devList = new ArrayList();
        Cursor cursor = dh.query("SELECT * FROM t_device WHERE username=? AND is_deleted=0 ORDER BY order_number", new String[]{userSession.getUsername()});
        while(cursor.moveToNext()){
            devList.add(cursorToDevice(cursor));
        }
        cursor.close();
        return devList;
    }
    
    /**
     * Matches by _id, so the device must come from this DAO's cursor mapping. A row whose
     * operation_type is 3 is removed once its delete is synced; any other row is just marked
     * synced.
     */
    public void markSynced(Device device){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        if(device.getOperationType() == 3){
            dh.delete("t_device", "_id=?", new String[]{device.getId() + ""});
        }
        else{
            ContentValues cv = new ContentValues();
            cv.put("is_synch", 1);
            dh.update("t_device", cv, "_id=?", new String[]{device.getId() + ""});
        }
    }
    
    /**
     * Oldest change first, soft-deleted rows included, so changes are handed out in the order they
     * were made.
     */
    public List getUnsyncedDevices(){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        List queue = new ArrayList();
        Cursor cursor = dh.query("SELECT * FROM t_device WHERE username=? AND is_synch=0 ORDER BY last_operation", new String[]{userSession.getUsername()});
        while(cursor.moveToNext()){
            Device device = cursorToDevice(cursor);
            queue.add(device);
        }
        cursor.close();
        return queue;
    }
    
    /**
     * Hard delete by _id with no sync record, unlike markDeleted.
     */
    public void deleteDevice(Device device){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        dh.delete("t_device", "_id=?", new String[]{device.getId() + ""});
    }
}
