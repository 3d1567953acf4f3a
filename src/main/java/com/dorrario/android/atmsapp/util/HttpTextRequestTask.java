/*
 * Runs one HTTP request off the UI thread and passes the response body, or null on any failure, to
 * the subclass's processResponse on the UI thread.
 */
package com.dorrario.android.atmsapp.util;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class HttpTextRequestTask extends
		AsyncTask<HttpRequestBase, Void, String> {

	@Override
	protected String doInBackground(HttpRequestBase... requests) {
		try {
			HttpRequestBase host_request = requests[0];
	        HttpClient client = new DefaultHttpClient();
	        ResponseHandler<String> handler = new BasicResponseHandler();
	        // A status of 300 or above makes BasicResponseHandler throw, which the catch below
	        // turns into a null result.
	        return client.execute(host_request, handler);
		}
		catch (Exception e) {
			Log.d("atmsapp.HttpRequestTask", e.getLocalizedMessage());
		}
        return null;
	}

	@Override
	protected void onPostExecute(String result) {
		processResponse(result);
	}

	abstract protected void processResponse(String result);
}
