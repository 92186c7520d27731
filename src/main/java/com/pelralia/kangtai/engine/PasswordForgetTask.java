/*
 * Asks the account service to start a password reset for a username and reports the outcome
 * through a Handler. run posts a UTF-8 form with an access key and the username via postEntity,
 * then sends an empty message whose code encodes the result.
 */
package com.pelralia.kangtai.engine;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class PasswordForgetTask extends AbstractHttpTask {
    
    private Handler handler;
    private String username;
    
    public PasswordForgetTask(Handler handler, String username){
        this.handler = handler;
        this.username = username;
    }

    @Override
    public void run() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        UrlEncodedFormEntity entity = null;
        params.add(new BasicNameValuePair("accessKey", "YOUR_ACCESS_KEY"));
        params.add(new BasicNameValuePair("username", username));
        try {
            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        boolean success = false;
        try {
            // Message 0 means postEntity threw; 4369 means it returned true; 8738 means it
            // returned false.
            success = postEntity("http://cloud.example/api/account/password/forget", entity);
        } catch (Exception e) {
            handler.sendEmptyMessage(0);
            return;
        }
        if(success){
            handler.sendEmptyMessage(4369);
        }
        else {
            handler.sendEmptyMessage(8738);
        }
    }
    
}
