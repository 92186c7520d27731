/*
 * Callback for the activation upload. A success reply stores false under the given preference key,
 * so later inits skip activation. A failure stores nothing, so activation is tried again on the
 * next init.
 */
package app.dravolio;

import app.dravolio.callback.ResultCallback;
import app.dravolio.util.PrefUtil;

import android.content.Context;

import com.squareup.okhttp.Request;

final class SendCallback extends ResultCallback {

     final String key;
     final Context context;

    SendCallback(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public  void onSuccess(String response) {

        PrefUtil.put(context, key, false);
    }

    @Override
    public  void onFailure(Request request, Exception exception) {
    }
}
