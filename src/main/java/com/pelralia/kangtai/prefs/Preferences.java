/*
 * Reads and writes app settings in two SharedPreferences files, opened in private mode on every
 * call. Username, password, free-form string settings and boolean flags share the first file,
 * while price and price unit live in "file_setting". Every write uses commit, which writes to disk
 * before returning, and its true or false result is ignored.
 */
package com.pelralia.kangtai.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.pelralia.droid.c.StringUtil;

public class Preferences {
	
	private Context context;

	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	
	private static final String PRICE = "PRICE";
	private static final String PRICE_UNIT = "PRICE_UNIT";
	
	public Preferences(Context context){
		this.context = context;
	}

    /**
     * Returns false when the key was never written.
     */
    public static Boolean readFlag(Context context,String key){
        SharedPreferences sp = context.getSharedPreferences("Unonu Smart Plug", Context.MODE_PRIVATE);
        if (sp != null){
            return sp.getBoolean(key, false);
        }
        return false;
    }

    /**
     * value is unboxed for putBoolean, so passing null throws a NullPointerException.
     */
    public static void writeFlag(Context context, String key, Boolean value){
        SharedPreferences sp = context.getSharedPreferences("Unonu Smart Plug", Context.MODE_PRIVATE);
        if (sp != null){
            sp.edit().putBoolean(key, value).commit();
        }
    }
	
	/**
	 * Returns null when no username has been saved.
	 */
	public String getUsername(){
		SharedPreferences pref = context.getSharedPreferences("Unonu Smart Plug", context.MODE_PRIVATE);
		return pref.getString(USERNAME, null);
	}
	
	public void setUsername(String username){
		SharedPreferences pref = context.getSharedPreferences("Unonu Smart Plug", context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(USERNAME, username);
		editor.commit();
	}

	/**
	 * Uses the same file as the username and password, so saveSetting("username", x) replaces the
	 * stored username.
	 */
	public void saveSetting(String key, String value){

		SharedPreferences pref = context.getSharedPreferences("Unonu Smart Plug", context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void savePriceData(float price, int priceUnit){
		SharedPreferences preferences=context.getSharedPreferences("file_setting", context.MODE_PRIVATE);
		Editor e= preferences.edit();
		e.putFloat(PRICE, price);
		e.putInt(PRICE_UNIT, priceUnit);
		e.commit();
	}
	
	/**
	 * Returns 0 until savePriceData has run; getPriceUnit does the same.
	 */
	public float getPrice(){
		SharedPreferences preferences=context.getSharedPreferences("file_setting", context.MODE_PRIVATE);
		return preferences.getFloat(PRICE, 0);
	}
	
	public int getPriceUnit(){
		SharedPreferences preferences=context.getSharedPreferences("file_setting", context.MODE_PRIVATE);
		return preferences.getInt(PRICE_UNIT, 0);
	}
	
	public String getSetting(String key){
		SharedPreferences pref = context.getSharedPreferences("Unonu Smart Plug", context.MODE_PRIVATE);

		return pref.getString(key, null);
	}
	
	public String getPassword(){
		SharedPreferences pref = context.getSharedPreferences("Unonu Smart Plug", context.MODE_PRIVATE);
		return pref.getString(PASSWORD, null);
	}
	
	/**
	 * Stores the result of StringUtil.md5 on the password, so getPassword returns that value
	 * rather than the text that was passed in.
	 */
	public void setPassword(String password){
		SharedPreferences pref = context.getSharedPreferences("Unonu Smart Plug", context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(PASSWORD, StringUtil.md5(password));
		editor.commit();
	}
}
