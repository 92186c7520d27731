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
    final String fileName;

    CrashSendCallback(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public  void onSuccess(String response) {

        try {

            JSONObject json = new JSONObject(response);
            Logger.debug("send crash success" + response);
            if (json.has("status") && json.getString("status").equals("ok")) {
                Thread thread = new Thread(new CrashFileDeleter(context, fileName));
                thread.start();
            } else if (json.has("errors") && json.getString("errors").equals("request_id repeated")) {

                Thread thread = new Thread(new CrashFileDeleter(context, fileName));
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
