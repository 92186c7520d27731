/*
 * Owns one shared SQLite connection for the app and creates its three tables: devices, RF devices
 * and an image queue, each scoped by a username column. The DAO classes get the helper through
 * getInstance and run raw queries, inserts, updates and deletes through it. Transactions are
 * exposed as separate begin, mark-successful and end calls that callers must pair. closeDatabase
 * shuts the connection and clears the singleton, so the next getInstance opens a new one.
 */
package com.pelralia.kangtai.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelralia.kangtai.MyApplication;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Opened once in the constructor and held for the helper's life; it is null only after
     * closeDatabase.
     */
    private SQLiteDatabase database;
    private static DatabaseHelper instance;
    
    /**
     * Opening writable here makes the framework run onCreate on first use, so the tables exist
     * before any DAO call.
     */
    private DatabaseHelper(Context context) {
        super(context, "Unonu Smart Plug", null, 100);
        database = getWritableDatabase();
    }
    
    /**
     * Built lazily from the application object, so the helper never holds an activity context.
     */
    public static DatabaseHelper getInstance(){
        if(instance == null){
            MyApplication mApp = MyApplication.getInstance();
            instance = new DatabaseHelper(mApp);
        }
        return instance;
    }
    
    /**
     * Returns an open cursor that the caller must close, as every DAO query here does.
     */
    public Cursor query(String query, String[] param){
        return database.rawQuery(query, param);
    }
    
    public void insert(String table, ContentValues values){
        database.insert(table, null, values);
    }
    
    public void update(String table, ContentValues values, String where, String[] param){
        database.update(table, values, where, param);
    }
    
    public void delete(String table, String where, String[] param){
        database.delete(table, where, param);
    }
    
    /**
     * Each beginTransaction needs a matching endTransaction; without setTransactionSuccessful in
     * between, the changes are rolled back.
     */
    public void beginTransaction(){
        database.beginTransaction();
    }
    
    public void setTransactionSuccessful(){
        database.setTransactionSuccessful();
    }
    
    public void endTransaction(){
        database.endTransaction();
    }

    /**
     * Clears both the connection and the singleton, so a later getInstance reopens the database
     * instead of reusing a closed handle.
     */
    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
        instance = null;
    }

    /**
     * Runs only when the database file is first created. operation_type, is_synch and is_deleted
     * default to 0 in the device tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE t_device (");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("username TEXT NOT NULL,");
        sb.append("mac TEXT NOT NULL,");
        sb.append("name TEXT,");
        sb.append("image_name TEXT,");
        sb.append("company_code TEXT,");
        sb.append("device_type TEXT,");
        sb.append("auth_code TEXT,");
        sb.append("order_number INTEGER DEFAULT 0,");
        sb.append("last_operation BIGINT DEFAULT 0,");
        sb.append("operation_type INTEGER DEFAULT 0,");
        sb.append("is_synch INTEGER DEFAULT 0,");
        sb.append("is_deleted INTEGER DEFAULT 0");
        sb.append(");");
        db.execSQL(sb.toString());
        
        StringBuilder sb2 = new StringBuilder();
        sb2.append("CREATE TABLE t_rf_device (");
        sb2.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb2.append("username TEXT NOT NULL,");
        sb2.append("mac TEXT NOT NULL,");
        sb2.append("name TEXT,");
        sb2.append("image_name TEXT,");
        sb2.append("type INTEGER,");
        sb2.append("address_code TEXT,");
        sb2.append("last_operation BIGINT DEFAULT 0,");
        sb2.append("operation_type INTEGER DEFAULT 0,");
        sb2.append("is_synch INTEGER DEFAULT 0,");
        sb2.append("order_number INTEGER DEFAULT 0,");
        sb2.append("is_deleted INTEGER DEFAULT 0");
        sb2.append(");");
        db.execSQL(sb2.toString());
        
        StringBuilder sb3 = new StringBuilder();
        sb3.append("CREATE TABLE t_image_queue (");
        sb3.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb3.append("username TEXT NOT NULL,");
        sb3.append("image_name TEXT,");
        sb3.append("operation_time BIGINT");
        sb3.append(");");
        db.execSQL(sb3.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
