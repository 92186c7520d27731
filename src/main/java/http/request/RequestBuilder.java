package http.request;

import app.dravolio.callback.ResultCallback;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Posts a JSON body with okhttp off the calling thread and hands the reply to a ResultCallback.
 */
public class RequestBuilder {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    private final Request.Builder builder = new Request.Builder();
    private String content;

    public RequestBuilder url(String url) {
        builder.url(url);
        return this;
    }

    public RequestBuilder header(String name, String value) {
        builder.header(name, value);
        return this;
    }

    public RequestBuilder content(String content) {
        this.content = content;
        return this;
    }

    public void execute(final ResultCallback callback) {
        Request request = builder.post(RequestBody.create(JSON, content == null ? "" : content)).build();
        callback.onStart();
        callback.onRequest(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure(response.request(), new IOException("HTTP " + response.code() + ": " + body));
                }
            }
        });
    }
}
