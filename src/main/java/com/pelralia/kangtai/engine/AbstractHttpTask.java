/*
 * Gives Runnable tasks three blocking HTTP helpers: one fetches a JSON reply by GET, one streams a
 * GET body into a file, and one POSTs an entity and reports whether the server accepted it. Each
 * call builds its own DefaultHttpClient with a 20 s connect timeout and a 10 s read timeout, and
 * shuts its connection manager down in finally, so calls share no client state. Checked exceptions
 * pass through throwUnchecked unchanged, so callers must catch Exception themselves. A JSON reply
 * counts as accepted only when its "success" field is true; otherwise its "msg" is logged.
 */
package com.pelralia.kangtai.engine;

import android.util.Log;

import com.pelralia.droid.c.IoUtil;
import com.pelralia.droid.c.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public abstract class AbstractHttpTask implements Runnable {
	
	/**
	 * Returns the body only when the status is 200, StringUtil.isEmptyJson rejects nothing, and
	 * "success" is true; a missing "success" reads as false, so that case, a non-200 status or an
	 * empty body all yield null.
	 */
	protected String getJson(String url) {
		String json = null;
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				json = EntityUtils.toString(response.getEntity());
				if (!StringUtil.isEmptyJson(json)) {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj.optBoolean("success")) {
						return json;
					}
					Log.e("AbstractHttpTask", jsonObj.optString("msg"));
				}
			} else {
				Log.e("AbstractHttpTask", "Response Status Code is not 200");
			}
		} catch (Exception e) {
			// throwUnchecked never returns, and the throw only satisfies the compiler; a malformed
			// body's JSONException also leaves through here.
			throw throwUnchecked(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
	
	/**
	 * A non-200 status is turned into an IOException, so the caller gets an exception rather than
	 * an empty file.
	 */
	protected void downloadFile(String url, File file) {
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		HttpGet get = new HttpGet(url);
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			HttpResponse response = client.execute(get);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("Response Status Code is not 200");
			}
			in = response.getEntity().getContent();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count = -1;
			while ((count = in.read(buffer)) != -1) {
				fos.write(buffer, 0, count);
			}
			fos.flush();
		} catch (Exception e) {
			throw throwUnchecked(e);
		} finally {
			// Runs after success or failure, so the output file, response stream and connection
			// manager are released even when execute or the status check throws.
			IoUtil.close(fos);
			IoUtil.close(in);
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Returns false without logging when the body is empty, and logs "msg" when "success" is false
	 * or absent.
	 */
	protected boolean postEntity(String url, HttpEntity entity) {
		boolean result = false;
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		try {
			HttpResponse response = client.execute(post);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String json = EntityUtils.toString(response.getEntity());
				if (!StringUtil.isEmptyJson(json)) {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj.optBoolean("success")) {
						result = true;
					} else {
						Log.e("AbstractHttpTask", jsonObj.optString("msg"));
					}
				}
			} else {
				Log.e("AbstractHttpTask", "Response Status Code is not 200");
			}
		} catch (Exception e) {
			throw throwUnchecked(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	// Passes checked exceptions on to the caller without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as is; the RuntimeException
		// return type lets callers write throw.
		throw (T) thrown;
	}

}
