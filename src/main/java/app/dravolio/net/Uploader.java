/*
 * Sends a report body to one of three collector endpoints, one each for activation, opening and
 * crash reports, through a shared post helper.
 */
package app.dravolio.net;

import app.dravolio.DravoLio;
import app.dravolio.callback.ResultCallback;

import http.request.RequestBuilder;

public final class Uploader {

    public static void reportActivation(String jsonContent,ResultCallback resultCallback) {
        Uploader.post("https://collector.example/android_actived", jsonContent,resultCallback);
    }

    public static void reportOpening(String jsonContent,ResultCallback resultCallback) {
        Uploader.post("https://collector.example/android_opening", jsonContent,resultCallback);
    }

    public static void uploadCrash(String jsonContent,ResultCallback resultCallback) {
        Uploader.post("https://collector.example/crashes", jsonContent,resultCallback);
    }

    /**
     * Every upload goes through here, so each request carries the SDK version header and hands the
     * callback to the request builder's execute.
     */
    private static void post(String url,String jsonContent,ResultCallback resultCallback){
        new RequestBuilder().url(url).header("HTTP_FIR_SDK_VERSION", DravoLio.version
        ).content(jsonContent).execute(resultCallback);
    }
}
