/*
 * Shows either a login form or a logout screen, chosen by whether a username is saved in the
 * default shared preferences, and swaps between them in place after network calls. Login sends the
 * typed credentials to a validation URL in a background task. A JSON reply with Code 0 saves them,
 * registers the device through MyFcmListenerService and switches to the logout layout. Logout
 * sends the stored FCM token with the saved credentials to an unregister URL; on an HTTP 200 JSON
 * reply, or at once when no token is stored, it clears the saved values and switches back to the
 * login layout. Each setUp method nulls the other layout's widgets, and onClick tells the buttons
 * apart by comparing against them.
 */
package com.dorrario.android.atmsapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorrario.android.atmsapp.fcm.MyFcmListenerService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class NotificationFragment extends Fragment implements View.OnFocusChangeListener, View.OnClickListener {
    /**
     * view and viewGroup refer to the same root object; viewGroup serves as the container when the
     * layout is swapped.
     */
    private View view;
    private ViewGroup viewGroup;
    private EditText username, password;
    private TextView register,disable;
    private Button login, logout;
    private int fragmentId;


    /**
     * Retaining the instance keeps these fields across configuration changes; fragmentId is set
     * directly on the object, not through an arguments bundle.
     */
    public static final NotificationFragment newInstance(int fragNum) {
        NotificationFragment pf = new NotificationFragment();
        pf.setHasOptionsMenu(true);
        pf.setRetainInstance(true);
        pf.fragmentId = fragNum;

        return pf;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A saved, non-empty username means the user is logged in, so the logout layout is shown.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String reqUsername = prefs.getString(MainActivity.PREFS_LOGIN_USERNAME_KEY,null);
        if(reqUsername !=null && !reqUsername.isEmpty()){
            view = inflater.inflate(R.layout.logout,container,false);
            setUpLogout();
        }else{
            view = inflater.inflate(R.layout.login,container,false);
            setUpLogin();
        }
        // Both layouts need a ViewGroup root for this cast and for the in-place swaps that inflate
        // into it.
        viewGroup = (ViewGroup) view;

        return view;
    }

    /**
     * Nulls the login-side widgets so onClick's equals checks cannot match widgets from the
     * removed layout.
     */
    private void setUpLogout(){
        register=null;
        username=null;
        password=null;
        login=null;
        disable = (TextView) view.findViewById(R.id.disableNotifications);
        logout = (Button) view.findViewById(R.id.logoutBtn);
        logout.setOnClickListener(this);
        logout.setEnabled(true);
        // The link URL comes from resources; LinkMovementMethod is what makes the anchor produced
        // by Html.fromHtml tappable.
        String linkDisable = "<a href='"+getResources().getString(R.string.myNotifications_url)+"'>Disable Notifications</a>";
        disable.setText(Html.fromHtml(linkDisable));
        disable.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same pattern as setUpLogout, with the logout-side widgets nulled instead.
     */
    private void setUpLogin(){
        logout = null;
        disable = null;
        register = (TextView) view.findViewById(R.id.registerView);
        username = (EditText) view.findViewById(R.id.usernameET);
        password = (EditText) view.findViewById(R.id.passwordET);
        username.setOnFocusChangeListener(this);
        password.setOnFocusChangeListener(this);
        login = (Button) view.findViewById(R.id.loginBtn);
        login.setOnClickListener(this);
        login.setEnabled(true);
        String url = "<a href='"+getResources().getString(R.string.register_url)+"'>Need an account? Sign In</a>";
        register.setText(Html.fromHtml(url));
        register.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus){
        // Hides the soft keyboard when either credential field loses focus.
        if(!hasFocus)
            hideKeyboard(v);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        // In the login state logout is null and equals(null) is false, so only the live button can
        // match.
        if(v.equals(logout)) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            final String unregisterUrl = getResources().getString(R.string.unregisterDeviceToken_url);
            // Defaults to "" when no token is stored, which the empty check below treats as
            // nothing to unregister.
            String tokenString = prefs.getString(MyFcmListenerService.GCM_TOKEN, "");
            String urlRequest = null;

            // With no token there is nothing to unregister on the server, so credentials are
            // cleared locally and no request is sent. Called from the UI thread, runOnUiThread
            // runs the block at once.
            if(tokenString==null || tokenString.isEmpty()){
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        final SharedPreferences.Editor editor = prefs.edit();
                        editor.remove(MainActivity.PREFS_LOGIN_USERNAME_KEY);
                        editor.remove(MainActivity.PREFS_LOGIN_PASSWORD_KEY);
                        editor.commit();
                        viewGroup.removeAllViews();
                        view = View.inflate(getActivity(), R.layout.login,viewGroup);
                        setUpLogin();
                    }
                });
                return;
            }else{
                try{
                    // The token goes into a query string, so it is URL-encoded; if encoding
                    // throws, the raw token is used.
                    tokenString = URLEncoder.encode(tokenString,"UTF-8");
                }catch (Exception ex){}
                urlRequest = unregisterUrl+"?gcmDeviceId="+tokenString;
            }
            String user = prefs.getString(MainActivity.PREFS_LOGIN_USERNAME_KEY,"");
            String pass = prefs.getString(MainActivity.PREFS_LOGIN_PASSWORD_KEY,"");

            // Expects params in the order URL, username, password, matching the execute call
            // below.
            AsyncTask<String,Void,Boolean> checkTask = new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    try {
                        String req = params[0];
                        String username = params[1];
                        String password = params[2];
                        HttpURLConnection conn;
                        URL unregisterURL;
                        unregisterURL = new URL(req);
                        conn = (HttpURLConnection) unregisterURL.openConnection();

                        // The header value is the Base64 of "user:pass"; NO_WRAP keeps a line
                        // break out of the header. Example: "a:b" encodes to "YTpi".
                        String authString = username + ":" + password;
                        String authStringEnc = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("Authorization", authStringEnc);
                        conn.setUseCaches(false);
                        // Connect and read each time out after 30 seconds, which ends in the catch
                        // block.
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(30000);
                        conn.connect();
                        // Only HTTP 200 counts; any other code skips to disconnect and the
                        // connection toast.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = null;
                            try {
                                is = conn.getInputStream();
                                // The reader uses an 8-character buffer; lines are rejoined with
                                // "\n" before parsing.
                                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"), 8);
                                StringBuilder sb = new StringBuilder();
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    sb.append(line + "\n");
                                }
                                is.close();
                                String jsonString = sb.toString();
                                // parsing validates that the response is JSON
                                JSONObject obj = new JSONObject(jsonString);
                                // Clears the token along with the credentials, which the no-token
                                // branch above does not. View.inflate with a root attaches the
                                // layout and returns that root, so view stays the container and
                                // setUpLogin finds the new children.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        final SharedPreferences.Editor editor = prefs.edit();
                                        editor.remove(MainActivity.PREFS_LOGIN_USERNAME_KEY);
                                        editor.remove(MainActivity.PREFS_LOGIN_PASSWORD_KEY);
                                        editor.remove(MyFcmListenerService.GCM_TOKEN);
                                        editor.commit();
                                        viewGroup.removeAllViews();
                                        view = View.inflate(getActivity(), R.layout.login,viewGroup);
                                        // Re-enables the button disabled before execute; this has
                                        // to happen before setUpLogin sets logout to null.
                                        logout.setEnabled(true);
                                        setUpLogin();
                                    }
                                });
                                return true;
                            }finally {
                                if (is != null) {
                                    is.close();
                                }
                            }
                        }
                        conn.disconnect();
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Couldn't get a connection at the moment. Try again later.", Toast.LENGTH_LONG).show();
                                logout.setEnabled(true);
                            }
                        });
                        // A non-200 reply returns false without throwing; the catch block handles
                        // only exceptions.
                        return false;
                    } catch (Exception ex) {
                        // Any failure (refused, timed out, unknown host, no JSON) is told while the screen is there.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), "Couldn't get a connection at the moment. Try again later.", Toast.LENGTH_LONG).show();
                                    logout.setEnabled(true);
                                }
                            });
                        }
                        // Logged after the toast is posted, including when the activity is gone
                        // and no toast is shown.
                        Log.e("NotificationFragment", "Logout request failed", ex);
                    }
                    // Reached only after the catch block.
                    return false;
                }

                // Left empty: every UI update is posted from doInBackground via runOnUiThread.
                @Override
                protected void onPostExecute(Boolean response) {
                }
            };
            // Disabled before the task starts so repeated taps send one request; each outcome path
            // re-enables it.
            logout.setEnabled(false);
            checkTask.execute(new String[]{urlRequest,user,pass});
        }else if(v.equals(login)){
            hideKeyboard(v);
            // The fields are read here on the UI thread and passed into the task as params.
            final String user = username.getText().toString();
            final String pass = password.getText().toString();
            final String loginUrl = getResources().getString(R.string.validateCredentials_url);
            AsyncTask<String,Void,Boolean> checkTask = new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    try {
                        String req = params[0];
                        String username = params[1];
                        String password = params[2];
                        // A blank username is rejected without any network call; a blank password
                        // is still sent.
                        if (username == null || username.isEmpty()) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), "Invalid Credentials", Toast.LENGTH_LONG).show();
                                    login.setEnabled(true);
                                }
                            });
                            return false;
                        }
                        HttpURLConnection conn;
                        URL loginURL;
                        loginURL = new URL(req);
                        conn = (HttpURLConnection) loginURL.openConnection();
                        String authString = username + ":" + password;
                        String authStringEnc = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
                        // Final copies so the success runnable can save exactly the credentials
                        // that were sent.
                        final String finalUser = username;
                        final String finalPass = password;
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("Authorization", authStringEnc);
                        conn.setUseCaches(false);
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(30000);
                        conn.connect();
                        // A non-200 reply is reported as a connection problem, not as invalid
                        // credentials.
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), "Couldn't get a connection at the moment. Try again later.", Toast.LENGTH_LONG).show();
                                    login.setEnabled(true);
                                }
                            });
                            return false;
                        }
                        InputStream is = null;
                        try {
                            is = conn.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                            StringBuilder sb = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            is.close();
                            String jsonString = sb.toString();
                            JSONObject obj = new JSONObject(jsonString);
                            // Only Code 0 logs in; any other value shows Invalid Credentials. A
                            // reply without Code throws JSONException and ends in the connection
                            // toast.
                            if (obj.getInt("Code") == 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                                        Log.e("NotificationFragment","User: "+finalUser);
                                        editor.putString(MainActivity.PREFS_LOGIN_USERNAME_KEY, finalUser);
                                        editor.putString(MainActivity.PREFS_LOGIN_PASSWORD_KEY, finalPass);
                                        // apply saves in the background, whereas the logout paths
                                        // use commit.
                                        editor.apply();
                                        viewGroup.removeAllViews();
                                        view = View.inflate(getActivity(), R.layout.logout, viewGroup);
                                        // Must run before setUpLogout, which sets login to null.
                                        login.setEnabled(true);
                                        // Registration runs only after the credentials have been
                                        // saved.
                                        MyFcmListenerService.registerDevice(getActivity());
                                        setUpLogout();
                                    }
                                });
                                return true;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), "Invalid Credentials", Toast.LENGTH_LONG).show();
                                    login.setEnabled(true);
                                }
                            });
                            return false;
                        } finally {
                            if(is!=null){
                                is.close();
                            }

                        }
                    } catch (Exception ex) {
                        // Any failure (refused, timed out, unknown host, no JSON) is told while the screen is there.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), "Couldn't get a connection at the moment. Try again later.", Toast.LENGTH_LONG).show();
                                    login.setEnabled(true);
                                }
                            });
                        }
                        Log.e("NotificationFragment", "Login request failed", ex);
                    }
                    return false;
                }
                @Override
                protected void onPostExecute(Boolean response) {
                }
            };
            // Disabled until one of the runnables above re-enables it.
            login.setEnabled(false);
                checkTask.execute(new String[]{loginUrl,user,pass});
        }
    }
}
