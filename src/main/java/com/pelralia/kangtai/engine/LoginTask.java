/*
 * Logs in with the username and password stored in Preferences, sending them as a UTF-8 form post
 * along with the app version, the locale's country and the Android release. The constructor
 * collects the version and country once. run then posts synchronously through postEntity and
 * reports only through the handler: 4369 when postEntity returns true, 8738 when it returns false,
 * and 0 when it throws.
 */
package com.pelralia.kangtai.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;

import com.pelralia.kangtai.prefs.Preferences;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * 登录，检测本地存储的账号是否成功登陆
 */

public class LoginTask extends AbstractHttpTask {
	
	private Preferences accountStore;
	private Handler handler;
	private String appVersion;
    private String country;
	
	public LoginTask(Context context, Handler handler){
		this.handler = handler;
		accountStore = new Preferences(context);
        PackageInfo pkg = null;
        try {
            // Flags 0 asks for no extra package data; only versionName is read. If the lookup
            // fails, appVersion stays null.
            pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if(pkg != null){
            appVersion = pkg.versionName;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Country code of the current configuration locale, e.g. "CN" for zh_CN; it can be empty
        // when the locale has no country.
        country = configuration.locale.getCountry();
	}
	
	public void run(){
        String url = "https://cloud.example/api/account/login";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
        nameValuePairs.add(new BasicNameValuePair("username", accountStore.getUsername()));
        nameValuePairs.add(new BasicNameValuePair("password", accountStore.getPassword()));
        nameValuePairs.add(new BasicNameValuePair("appType", "1"));
        nameValuePairs.add(new BasicNameValuePair("appName", "Demo Socket"));
        nameValuePairs.add(new BasicNameValuePair("appVersion", appVersion));
        nameValuePairs.add(new BasicNameValuePair("country", country));
        nameValuePairs.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
        UrlEncodedFormEntity entity = null;
        try {
			// Every Java platform must support UTF-8, so this catch exists only because the
			// exception is checked.
			entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
        }
		boolean success = false;
		try {
			// Blocks the calling thread until the request finishes.
			success = postEntity(url, entity);//同步执行，结果通过handler传递
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			// Returning here means each run sends exactly one message.
			return;
		}
		if(success){
			handler.sendEmptyMessage(4369);
		} else {
			handler.sendEmptyMessage(8738);
		}
	}

}
