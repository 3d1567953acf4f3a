package com.dorrario.android.atmsapp.deviceusermanagement;

import com.dorrario.android.atmsapp.util.HttpTextRequestTask;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One device user management request: an HTTP POST of form fields (UTF-8) to the operation's URL,
 * sent in the background. The answer is a JSON object; it is handed over on the main thread.
 */
abstract class DeviceUserManagementOperation extends HttpTextRequestTask {
    private final HttpPost request;

    /**
     * @param urlString      The operation's URL.
     * @param namesAndValues Form field names, each followed by its value.
     */
    DeviceUserManagementOperation(String urlString, String... namesAndValues) {
        request = new HttpPost(urlString);
        List<NameValuePair> fields = new ArrayList<NameValuePair>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        request.setEntity(new UrlEncodedFormEntity(fields, Consts.UTF_8));
    }

    /** Sends the request; the listener is answered later on the main thread. */
    public void start() {
        execute(request);
    }

    @Override
    protected void processResponse(String result) {
        // A failed request (result null, e.g. a non-2xx status) or an answer that is no JSON
        // object counts as a failure.
        JSONObject json = null;
        if (result != null) {
            try {
                json = new JSONObject(result);
            } catch (JSONException e) {
            }
        }
        if (json != null) {
            onResponse(json);
        } else {
            onFailed();
        }
    }

    abstract void onResponse(JSONObject json);

    abstract void onFailed();
}
