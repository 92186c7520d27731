package app.dravolio.util;

import app.dravolio.callback.ResultCallback;

import android.content.Context;

import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the crash file on "ok" or on a repeated request_id. Any other server reply and a
 * transport failure keep the file for the next upload.
 */
final class CrashSendCallback extends ResultCallback {

    final Context context;
    final String key;

    CrashSendCallback(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public  void onSuccess(String response) {

        try {

            JSONObject json = new JSONObject(response);
            Logger.debug("send crash success" + response);
            if (json.has("status") && json.getString("status").equals("ok")) {
                Thread thread = new Thread(new CrashFileDeleter(context, key));
                thread.start();
            } else if (json.has("errors") && json.getString("errors").equals("request_id repeated")) {

                Thread thread = new Thread(new CrashFileDeleter(context, key));
                thread.start();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public  void onFailure(Request request, Exception exception) {
        // A failed send keeps the file; the next start sends it again.
    }

}
