/*
 * Mirrors DeviceDao for RF devices in t_rf_device, scoped to the signed-in user. Soft delete and
 * update find rows by address_code, while sync completion and hard delete use _id, held in
 * deviceCode. Writes stamp last_operation and an operation_type: 1 from addRFDevice, 2 from
 * updateRFDevice, 3 from markRFDeleted. is_synch is 0 for local changes. getUnsyncedRFDevices
 * returns pending rows oldest first, and markRFSynced then marks or removes each.
 */
package com.pelralia.kangtai.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.domain.RFDevice;
import com.pelralia.kangtai.prefs.Preferences;

import java.util.ArrayList;
import java.util.List;

public class RFDeviceDao {
    
    private Preferences userSession;
    
    public RFDeviceDao(){
        MyApplication mApp = MyApplication.getInstance();
        userSession = new Preferences(mApp);
    }
    
    /**
     * As in DeviceDao, _id becomes deviceCode and operation_type, is_synch and is_deleted become
     * operationType, syncFlag and deletedFlag.
     */
    private RFDevice cursorToRFDevice(Cursor cursor){
        RFDevice rfDevice = new RFDevice();
        rfDevice.setDeviceCode(cursor.getInt(cursor.getColumnIndex("_id")));
        rfDevice.setMacAddress(cursor.getString(cursor.getColumnIndex("mac")));
        rfDevice.setDeviceName(cursor.getString(cursor.getColumnIndex("name")));
        rfDevice.setImageName(cursor.getString(cursor.getColumnIndex("image_name")));
        rfDevice.setType(cursor.getInt(cursor.getColumnIndex("type")));
        rfDevice.setOrderNumber(cursor.getInt(cursor.getColumnIndex("order_number")));
        rfDevice.setAddressCode(cursor.getString(cursor.getColumnIndex("address_code")));
        rfDevice.setLastOperation(cursor.getLong(cursor.getColumnIndex("last_operation")));
        rfDevice.setOperationType(cursor.getInt(cursor.getColumnIndex("operation_type")));
        rfDevice.setSyncFlag(cursor.getInt(cursor.getColumnIndex("is_synch")));
        rfDevice.setDeletedFlag(cursor.getInt(cursor.getColumnIndex("is_deleted")));
        
        return rfDevice;
    }
    
    /**
     * Returns every row for the user, soft-deleted ones included, in no set order.
     */
    public List getRFDevices(){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        List rfDevList = new ArrayList();
        Cursor cursor = dh.query("SELECT * FROM t_rf_device WHERE username=?", new String[]{userSession.getUsername()});
        while(cursor.moveToNext()){
            RFDevice rfDevice = cursorToRFDevice(cursor);
            rfDevList.add(rfDevice);
        }
        cursor.close();
        return rfDevList;
    }
    
    /**
     * Matches by username and address_code, not by MAC.
     */
    public void markRFDeleted(RFDevice rfDevice){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("last_operation", System.currentTimeMillis());
        cv.put("operation_type", 3);
        // Writes back the same address_code the row is matched on, so the key does not change.
        cv.put("address_code", rfDevice.getAddressCode());
        cv.put("is_synch", 0);
        cv.put("is_deleted", 1);
        // Appending "" turns the code into text for the selection argument; a null code becomes
        // the string "null".
        dh.update("t_rf_device", cv, "username=? AND address_code=?", new String[]{userSession.getUsername(), rfDevice.getAddressCode() + ""});
    }
    
    /**
     * Writes every column except username to the row matched by address code, so the stored MAC is
     * replaced with the object's.
     */
    public void updateRFDevice(RFDevice rfDevice, boolean isSynch){
        ContentValues cv = new ContentValues();
        cv.put("mac", rfDevice.getMacAddress());
        cv.put("name", rfDevice.getDeviceName());
        cv.put("image_name", rfDevice.getImageName());
        cv.put("type", rfDevice.getType());
        cv.put("address_code", rfDevice.getAddressCode());
        cv.put("order_number", rfDevice.getOrderNumber());
        cv.put("last_operation", System.currentTimeMillis());
        cv.put("operation_type", 2);
        cv.put("is_synch", 0);
        // A synced update also clears is_deleted, making a soft-deleted row active again; a local
        // one leaves is_deleted as stored.
        if(isSynch){
            cv.put("is_synch", 1);
            cv.put("is_deleted", 0);
        }
        else{
            cv.put("is_synch", 0);
        }
        DatabaseHelper dh = DatabaseHelper.getInstance();
        // Matches the current user's row with this address code.
        dh.update("t_rf_device", cv, "username=? AND address_code=?", new String[]{userSession.getUsername(), rfDevice.getAddressCode() + ""});
    }
    
    /**
     * Looks for rows whose address_code equals the argument, for any user, and returns true if at
     * least one exists.
     */
    public boolean hasRFDevice(String mac){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        Cursor cursor = dh.query("SELECT * FROM t_rf_device WHERE address_code=?", new String[]{mac});
        boolean has = false;
        if(cursor.moveToFirst()){
            has = true;
        }
        cursor.close();
        return has;
    }
    
    /**
     * No existing-row check is made before inserting.
     */
    public void addRFDevice(RFDevice rfDevice, boolean isSynch){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("username", userSession.getUsername());
        cv.put("mac", rfDevice.getMacAddress());
        cv.put("name", rfDevice.getDeviceName());
        cv.put("image_name", rfDevice.getImageName());
        cv.put("type", rfDevice.getType());
        cv.put("address_code", rfDevice.getAddressCode());
        cv.put("last_operation", System.currentTimeMillis());
        cv.put("operation_type", 1);
        // Synced rows keep the given order_number; local ones go after the user's highest.
        if(isSynch){ 
            cv.put("order_number", rfDevice.getOrderNumber());
            cv.put("is_synch", 1);
        }
        else{
            // place the new device after the user's highest existing order number
            Cursor c = dh.query("SELECT max(order_number) FROM t_rf_device WHERE username=?", new String[]{userSession.getUsername()});
            int orderNumber = 0;
            // max() returns one row even with no RF devices, and NULL reads as 0, so the first RF
            // device gets 1. With existing orders 2 and 4, the next gets 5.
            if(c.moveToFirst()){
                int maxnum = c.getInt(0);
                orderNumber = maxnum + 1;
            }
            c.close();
            cv.put("order_number", orderNumber);
            // Stored back on the object so the caller sees the assigned position.
            rfDevice.setOrderNumber(orderNumber);
            cv.put("is_synch", 0);
        }
        cv.put("is_deleted", 0);
        dh.insert("t_rf_device", cv);
    }
    
    /**
     * Pending rows in last_operation order, soft-deleted ones included, so deletes are handed out
     * too.
     */
    public List getUnsyncedRFDevices(){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        List queue = new ArrayList();
        Cursor cursor = dh.query("SELECT * FROM t_rf_device WHERE username=? AND is_synch=0 ORDER BY last_operation", new String[]{userSession.getUsername()});
        while(cursor.moveToNext()){
            RFDevice rfDevice = cursorToRFDevice(cursor);
            queue.add(rfDevice);
        }
        cursor.close();
        return queue;
    }
    
    /**
     * operationType holds operation_type. A synced delete (3) removes the row; anything else is
     * marked as synced.
     */
    public void markRFSynced(RFDevice rfDevice){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        if(rfDevice.getOperationType() == 3){
            // deviceCode carries _id, so the object must come from this DAO's cursor mapping.
            dh.delete("t_rf_device", "_id=?", new String[]{rfDevice.getDeviceCode() + ""});
        }
        else{
            ContentValues cv = new ContentValues();
            cv.put("is_synch", 1);
            dh.update("t_rf_device", cv, "_id=?", new String[]{rfDevice.getDeviceCode() + ""});
        }
    }
    
    /**
     * Only rows not soft-deleted, in ascending order_number.
     */
    public List getActiveRFDevices(){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        List rfDeviceList = new ArrayList();
        Cursor cursor = dh.query("SELECT * FROM t_rf_device WHERE username=? AND is_deleted=0 order by order_number asc", new String[]{userSession.getUsername()});
        while(cursor.moveToNext()){
            RFDevice rfDevice = cursorToRFDevice(cursor);
            rfDeviceList.add(rfDevice);
        }
        cursor.close();
        return rfDeviceList;
    }
    
    /**
     * Hard delete by _id with no sync record, unlike markRFDeleted.
     */
    public void deleteRFDevice(RFDevice rfDevice){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        dh.delete("t_rf_device", "_id=?", new String[]{rfDevice.getDeviceCode() + ""});
    }
}
