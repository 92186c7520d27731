/*
 * Keeps a per-user queue of image names in t_image_queue. enqueue stamps each entry with the
 * current time. getOldestImageItem returns the earliest entry as a Record, or null when the user's
 * queue is empty. removeImageItem deletes an entry by its _id.
 */
package com.pelralia.kangtai.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelralia.kangtai.MyApplication;
import com.pelralia.kangtai.domain.Record;
import com.pelralia.kangtai.prefs.Preferences;

public class ImageQueueDao {
    
    private Preferences userSession;
    
    public ImageQueueDao(){
        MyApplication mApp = MyApplication.getInstance();
        userSession = new Preferences(mApp);
    }
    
    /**
     * Reads only the first row of the time-ordered result; entries with equal operation_time come
     * back in no set order.
     */
    public Record getOldestImageItem(){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        Cursor cursor = dh.query("SELECT * FROM t_image_queue WHERE username=? ORDER BY operation_time", new String[]{userSession.getUsername()});
        Record item = null;
        if(cursor.moveToFirst()){
            item = new Record();
            item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            item.setName(cursor.getString(cursor.getColumnIndex("image_name")));
            item.setTimestamp(cursor.getLong(cursor.getColumnIndex("operation_time")));
        }
        cursor.close();
        return item;
    }
    
    public void enqueue(Record item){
        ContentValues cv = new ContentValues();
        cv.put("username", userSession.getUsername());
        cv.put("image_name", item.getName());
        // The item's own timestamp is not used; queue order comes from the insert time.
        cv.put("operation_time", System.currentTimeMillis());
        DatabaseHelper dh = DatabaseHelper.getInstance();
        dh.insert("t_image_queue", cv);
    }
    
    public void removeImageItem(Record item){
        DatabaseHelper dh = DatabaseHelper.getInstance();
        dh.delete("t_image_queue", "_id=?", new String[]{item.getId() + ""});
    }
}
