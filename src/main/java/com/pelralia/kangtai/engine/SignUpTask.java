/*
 * Posts a username and password as a UTF-8 form through AbstractHttpTask.postEntity and reports
 * the result to a Handler. It sends 4369 when postEntity returns true, 8738 when it returns false,
 * and 0 when it throws.
 */
package com.pelralia.kangtai.engine;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class SignUpTask extends AbstractHttpTask{

	private Handler handler;
	private String username;
	private String password;
	
	public SignUpTask(Handler handler, String username, String password){
		this.handler = handler;
		this.username = username;
		this.password = password;
	}
	
	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        UrlEncodedFormEntity entity = null;
        // UTF-8 is a charset every Java platform must support, so this catch is not reached in
        // practice.
        try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		boolean success = false;
		try {
			success = postEntity("https://cloud.example/api/account/signup", entity);
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			return;
		}
		if(success){
			handler.sendEmptyMessage(4369);
		}
		else{
			handler.sendEmptyMessage(8738);
		}
	}
	
}
