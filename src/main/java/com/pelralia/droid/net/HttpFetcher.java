/*
 * Fetches a URL with an HTTP GET and returns the response body as a string, using a 3000 ms
 * connect timeout and a 5000 ms read timeout. Any status other than 200 raises an IOException. The
 * finally block shuts down the client's connection manager after the first fetch, so each instance
 * serves one fetch call.
 */
package com.pelralia.droid.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpFetcher {
	
	private HttpClient httpClient = new DefaultHttpClient();

    public HttpFetcher() {
        HttpParams httpParameters = httpClient.getParams();
        // Both timeouts are in milliseconds: 3000 for opening the connection and 5000 for waiting
        // on socket reads.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);
    }

    public String fetch(String url) throws Exception {
        HttpGet request = new HttpGet(url);
        try {
            HttpResponse httpResponse = httpClient.execute(request);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                throw new IOException("http response status code is not 200");
            }
            return EntityUtils.toString(httpResponse.getEntity());
        } finally {
            // This runs on success, on a non-200 status and on any thrown exception.
            httpClient.getConnectionManager().shutdown();
        }
    }

}
