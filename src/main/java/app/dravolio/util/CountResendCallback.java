/*
 * Handles the reply to a resent opening report. It parses the reply as JSON and, when status is ok
 * or the errors field says the request_id is repeated, deletes the saved file on a new thread. The
 * file name is the map key from PendingCountTask, and the context comes from that task.
 */
package app.dravolio.util;

import app.dravolio.callback.ResultCallback;

import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

final class CountResendCallback extends ResultCallback {

    final String fileName;
    final PendingCountTask task;

    CountResendCallback(PendingCountTask task, String fileName) {
        this.task = task;
        this.fileName = fileName;
    }

    @Override
    public  void onSuccess(String response) {

        try {

            // A reply that is not valid JSON throws here, is printed, and the file is kept.
            JSONObject json = new JSONObject(response);
            Logger.debug("send crash success" + response);
            if (json.has("status") && json.getString("status").equals("ok")) {
                Thread thread = new Thread(new CountFileDeleter(task.context, fileName));
                thread.start();
            } else if (json.has("errors") && json.getString("errors").equals("request_id repeated")) {

                // The server already reports this request_id, so resending would not help and the
                // file is removed as well.
                Thread thread = new Thread(new CountFileDeleter(task.context, fileName));
                thread.start();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public  void onFailure(Request request, Exception error) {
        // A failed send keeps the saved report; the next start sends it again.
    }

}
