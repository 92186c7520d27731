/*
 * Base for upload callbacks: onStart, onProgress and onRequest do nothing unless overridden, while
 * success and failure handling must be supplied.
 */
package app.dravolio.callback;

import com.squareup.okhttp.Request;

/**
 * Callback for requests sent to the collector.
 */
public abstract class ResultCallback {

    public  void onStart() {
    }

    public  void onProgress(float progress) {
    }

    public  void onRequest(Request request) {
    }

    public abstract void onSuccess(String response);

    public abstract void onFailure(Request request, Exception error);
}
