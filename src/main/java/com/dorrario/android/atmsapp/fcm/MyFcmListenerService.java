/*
 * Receives Firebase Cloud Messaging data messages, shows each one as a notification that opens
 * MainActivity, and rebroadcasts it locally to in-app listeners. Each notification takes an ID
 * from one process-wide NotificationCleanupTask, which a shared daemon Timer runs every minute to
 * cancel notifications older than thirty minutes. Token handling starts from onNewToken or the
 * public registerDevice(Context); both lead to the private registerDevice(Context, String). That
 * method compares the token with the one saved in default shared preferences, then registers it,
 * moves the server registration from the old token, or skips the server, and finally subscribes to
 * topics. Server calls run on AsyncTask background threads with the stored login credentials and
 * record their outcome as shared-preference flags, while a REGISTRATION_COMPLETE local broadcast
 * goes out once the check is done, before any server reply arrives.
 */
package com.dorrario.android.atmsapp.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorrario.android.atmsapp.MainActivity;
import com.dorrario.android.atmsapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * Serves two roles: the extra key on the intent that opens MainActivity, and the action of the
     * local broadcast sent for each message.
     */
    public static final String NOTIFICATION_RECEIVED = "NotificationReceived";
    /**
     * Action of the local broadcast sent at the end of every registerDevice(Context, String) call,
     * whether or not it threw.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    /**
     * Preference key for a boolean set true when the server accepts a registration or an update.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * Preference key for a boolean set true when registerDevice throws or when the update request
     * fails.
     */
    public static final String SENT_TOKEN_TO_SERVER_ERROR = "sentTokenToServerError";
    /**
     * Preference key for the last token the server accepted; it is written only after an accepted
     * result code, and registerDevice compares new tokens against it.
     */
    public static final String GCM_TOKEN = "gcmToken";

    /**
     * Passed to both notification builders; on Android O and later getNotificationManager creates
     * the channel with this ID.
     */
    public static final String CHANNEL_ID = "KC_Scout_Traffic_Alerts";
    /**
     * 1000 * 60 * 30 = 1,800,000 ms; used both as the system timeout on O and later and as the age
     * threshold in NotificationCleanupTask.run.
     */
    public static final long NOTIFICATION_DURATION = 1000 * 60 * 30;  // 30 minutes

    private static final String TAG = "MyFcmListenerService";

    /**
     * Every entry is subscribed by subscribeTopics on each registerDevice pass.
     */
    private static final String[] TOPICS = {"global"};

    // One timer for the process: the system creates and destroys this service as messages arrive,
    // and notifications shown by an earlier instance are still cleaned up.
    private static NotificationCleanupTask notificationCleanupTask = new NotificationCleanupTask(null);
    /**
     * A daemon thread, so the timer does not keep the process alive on its own.
     */
    private static Timer notificationCleanupTimer = new Timer("NotificationCleanup", true);

    static {
        // First run after 60 s, then every 60 s; a notification tracked at time T is cancelled on
        // the first run after T + 30 min, so between 30 and about 31 minutes after it was shown.
        notificationCleanupTimer.schedule(notificationCleanupTask, 60 * 1000, 60 * 1000);  // run every minute
    }

    /**
     * Per instance, so each new service instance creates the channel again on its first
     * notification; creating a channel with an existing ID is accepted by the platform.
     */
    private volatile boolean initializedChannel;


    public MyFcmListenerService() {
        initializedChannel = false;
    }

    /**
     * Uses the class-based system service lookup from M on, the string-based one before, and on O
     * and later registers the channel before the first notify.
     */
    private NotificationManager getNotificationManager() {
        NotificationManager nm = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                getSystemService(NotificationManager.class) :
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (!initializedChannel) {
            // Android O and above require the creation of a notification channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = "KC Scout Alerts";
                String description = "KC Scout Traffic Alerts";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
                channel.setDescription(description);
                nm.createNotificationChannel(channel);
            }

            // only create the channel once per service instance
            initializedChannel = true;
        }

        return nm;
    }

    /**
     * Called when message is received.
     *
     * @param message the remote message
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        String from = message.getFrom();
        Map<String, String> data = message.getData();
        // data.get returns null when the payload has no "message" key, and that null is passed on
        // as the notification text and the broadcast extra.
        String data_message = data.get("message");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + data_message);

        sendNotification(data_message);
    }

    /**
     * Create and show a notification containing the received message.
     * @param message message body of notification
     */
    private void sendNotification(String message) {
        // get the next notification ID for this notification and then track it
        int notificationID = notificationCleanupTask.getNextNotificationId();

        // The message rides along as an extra so MainActivity can read it when the user taps the
        // notification.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(NOTIFICATION_RECEIVED, message);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the notification ID as the request code gives each notification its own
        // PendingIntent; with one shared code, FLAG_CANCEL_CURRENT would cancel the earlier one
        // and tapping an older notification would do nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager notificationManager = getNotificationManager();
        // Handing the manager to the cleanup task here enables its run method, which returns early
        // while no manager is set.
        notificationCleanupTask.setNotificationManager(notificationManager);

        // make the notification appropriate for the Android version we are running on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           // On O and later, sound and priority come from the channel, and setTimeoutAfter lets
           // the system dismiss the notification even if the cleanup timer has not run.
           Notification building_notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.alert_icon)
                    .setContentTitle(getString(R.string.notification_alert_title))
                    .setContentText(message)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .setTimeoutAfter(NOTIFICATION_DURATION)
                    .build();
            // The ID is also the one later passed to cancel by the cleanup task, so the two must
            // stay equal.
            notificationManager.notify(notificationID, building_notification);
        } else {
            // Before O there are no channels, so sound and priority are set on each notification
            // instead.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.alert_icon)
                    .setContentTitle(getString(R.string.notification_alert_title))
                    .setContentText(message)
                    .setAutoCancel(false)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // Same ID contract as the O branch: cleanup cancels by this value.
            notificationManager.notify(notificationID, notificationBuilder.build());
        }

        // broadcast the notification to any listeners (activitys, etc)
        Intent notificationReceived = new Intent(NOTIFICATION_RECEIVED);
        // Listeners read the text under "msg", not under the NOTIFICATION_RECEIVED key used for
        // MainActivity's intent.
        notificationReceived.putExtra("msg", message);
        // Delivered only to receivers registered in this process through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).sendBroadcast(notificationReceived);

        // track this notification so it can be cleaned up on a schedule
        notificationCleanupTask.addNotification(notificationID);
    }

    /**
     * Called when the FCM token is updated.
     *
     * Updates the token on server as appropriate with the new token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Logs the complete token at debug level.
        Log.d(TAG, "New FCM token: " + token);

        // Runs the same compare-and-register path as a start-up call, using the service as the
        // context.
        registerDevice(this, token);
    }


    /**
     * Retrieves the Device Token from Firebase Cloud Messaging and then registers it
     * with the Scout server, or updates the registration if a different Device Token
     * was stored before.  Finally, the Device Token will be subscribed
     * to any necessary FCM topics.
     */
    public static void registerDevice(Context context) {
        // The anonymous listener below can only capture a final (or effectively final) local.
        final Context applicationContext = context;

        // retrieve the FCM Device Token and attempt to register it with the ATMS server
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // Only success is handled; if the instance ID lookup fails, no
                        // registration runs and no REGISTRATION_COMPLETE broadcast is sent.
                        String token = instanceIdResult.getToken();

                        // Resolves to the private two-argument overload, which does the comparison
                        // and server work.
                        MyFcmListenerService.registerDevice(applicationContext, token);
                    }
                });
    }



    /**
     * Updates the Scout server with the instance token returned by FCM.  If no token was
     * stored before, the token is registered with the Scout server; if a different token is
     * found, the registration on the Scout server is updated to the new token.
     * Finally, the instance token will be subscribed to any necessary FCM topics.
     *
     * @param token
     */
    private static void registerDevice(Context context, String token) {
        Log.d(TAG, "registerDevice: token=" + token);

        // Default shared preferences are the store for both the saved token and the login
        // credentials read later.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // Check if we need to send the token to the server
            String oldToken = sharedPreferences.getString(GCM_TOKEN, null);
            // A null saved token means no registration was ever accepted, so the device is
            // registered from scratch.
            if (oldToken == null) {
                MyFcmListenerService.sendRegistrationToServer(context, token, sharedPreferences);
            } else if (!token.equals(oldToken)) {
                // A different saved token means the server still knows the device by the old one,
                // so the registration is moved instead of duplicated; an equal token skips the
                // server entirely but still subscribes topics.
                MyFcmListenerService.updateAndroidDeviceRegistration(context, token, oldToken, sharedPreferences);
            }

            // Subscribe to topics
            subscribeTopics(token);
        } catch (Exception e) {
            // Only exceptions thrown on this thread land here; failures inside the background
            // tasks are handled in their own doInBackground.
            Log.d(TAG, "Failed to complete token refresh", e);

            // Two separate edits; each apply writes its one flag.
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER_ERROR, true).apply();
        }

        // Notify UI that registration has completed
        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        // Sent right after the server call is scheduled, so a receiver cannot assume the server
        // has replied yet.
        LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
    }


    /**
     * Using the credentials stored in the Shared Preferences, the Device's registration
     * on the ATMS is moved from the old token to the new token using the updateDeviceToken_url.
     *
     * @param token
     * @param oldToken
     * @param sharedPreferences
     */
    private static void updateAndroidDeviceRegistration(Context context, String token,
                                                        String oldToken, SharedPreferences sharedPreferences) {
        // Credentials saved under MainActivity's keys; either may be null if the user has not
        // logged in.
        String username = sharedPreferences.getString(MainActivity.PREFS_LOGIN_USERNAME_KEY, null);
        String password = sharedPreferences.getString(MainActivity.PREFS_LOGIN_PASSWORD_KEY, null);
        String url = context.getResources().getString(R.string.updateDeviceToken_url);
        String encodedToken;
        try {
            // Tokens can hold characters such as ':' that must be percent-encoded in a query; if
            // encoding throws, the raw token is used.
            encodedToken = URLEncoder.encode(token, "UTF-8");
        } catch (Exception err) {
            encodedToken = token;
        }
        String encodedOldToken;
        try {
            encodedOldToken = URLEncoder.encode(oldToken, "UTF-8");
        } catch (Exception err) {
            encodedOldToken = oldToken;
        }
        // Example: old "a:1" and new "b:2" give url +
        // "?currentGcmDeviceId=a%3A1&newGcmDeviceId=b%3A2".
        url = url + "?currentGcmDeviceId=" + encodedOldToken + "&newGcmDeviceId=" + encodedToken;
        Log.d(TAG, "updateAndroidDeviceRegistration: url=" + url);

        // use an async task to prevent network from running on UI thread
        AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    String url = params[0];
                    String username = params[1];
                    String password = params[2];
                    String token = params[3];

                    // Without a username no request is made; the false result makes onPostExecute
                    // set the error flag.
                    if ((username == null) || (username.isEmpty())) {
                        Log.w(TAG, "updateAndroidDeviceRegistration: no user set, skipping registration");
                        return false;
                    }

                    URL validateUrl = new URL(url);
                    HttpURLConnection validateConnection = (HttpURLConnection)validateUrl.openConnection();
                    String userPassword = username + ":" + password;
                    // The header value is base64 of "username:password", for example "user:pw"
                    // becomes "dXNlcjpwdw=="; NO_WRAP keeps the trailing newline out of the
                    // header.
                    String encoded = Base64.encodeToString(userPassword.getBytes(),Base64.NO_WRAP);

                    validateConnection.setRequestMethod("GET");
                    validateConnection.setRequestProperty("Authorization", encoded);
                    // Disables cached responses so every update reaches the server.
                    validateConnection.setUseCaches(false);
                    validateConnection.connect();

                    int responseCode = validateConnection.getResponseCode();

                    // Any status other than 200 counts as failure without reading the body.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = null;
                        try {
                            is = validateConnection.getInputStream ();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                // Lines are rejoined with "\n"; the JSON parser ignores that
                                // whitespace.
                                sb.append(line + "\n");
                            }
                            is.close();
                            String jsonData = sb.toString();

                            Log.d(TAG, "updateAndroidDeviceRegistration: response=" + jsonData);

                            JSONObject jsonObj = new JSONObject(jsonData);
                            // getInt throws if "Code" is missing or not numeric, which the outer
                            // catch turns into false.
                            int resultCode = jsonObj.getInt("Code");
                            // Only code 0 counts as success here, unlike registration, which also
                            // accepts 6.
                            if (resultCode == 0) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString(GCM_TOKEN, token);
                                // commit writes synchronously on the background thread, so the new
                                // token is saved before onPostExecute runs.
                                editor.commit();
                                Log.d(TAG, "updateAndroidDeviceRegistration: device registered");
                                return true;
                            } else {
                                Log.e(TAG, "updateAndroidDeviceRegistration: device not registered");
                                return false;
                            }
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                    } else {
                        Log.e(TAG, "updateAndroidDeviceRegistration: responseCode=" + responseCode);
                        return false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unable to update device", e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // onPostExecute runs on the main thread; success sets the sent flag, and any
                // failure, including a missing username, sets the error flag.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                if (success) {
                    sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
                } else {
                    sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER_ERROR, true).apply();
                }
            }
        };
        // Order here must match the params indexes read in doInBackground.
        asyncTask.execute(url, username, password, token);
    }


    /**
     * Using the credentials stored in the Shared Preferences, the Device's Instance ID
     * is registered using the registerDeviceToken_url.
     *
     * @param token
     * @param sharedPreferences
     */
    private static void sendRegistrationToServer(Context context, String token, SharedPreferences sharedPreferences) {
        String username = sharedPreferences.getString(MainActivity.PREFS_LOGIN_USERNAME_KEY, null);
        String password = sharedPreferences.getString(MainActivity.PREFS_LOGIN_PASSWORD_KEY, null);
        // Same credential and encoding steps as the update path, with the registration URL
        // resource instead.
        String url = context.getResources().getString(R.string.registerDeviceToken_url);
        String encodedToken;
        try {
            encodedToken = URLEncoder.encode(token, "UTF-8");
        } catch (Exception err) {
            encodedToken = token;
        }
        // Example: token "a:1" gives url + "?gcmDeviceId=a%3A1".
        url = url + "?gcmDeviceId=" + encodedToken;
        Log.d(TAG, "sendRegistrationToServer: url=" + url);

        // use an async task to prevent network from running on UI thread
        AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    String url = params[0];
                    String username = params[1];
                    String password = params[2];
                    String token = params[3];

                    // No username means no request, and this path then leaves both preference
                    // flags unchanged.
                    if ((username == null) || (username.isEmpty())) {
                        Log.w(TAG, "sendRegistrationToServer: no user set, skipping registration");
                        return false;
                    }

                    URL validateUrl = new URL(url);
                    HttpURLConnection validateConnection = (HttpURLConnection) validateUrl.openConnection();
                    String userPassword = username + ":" + password;
                    String encoded = Base64.encodeToString(userPassword.getBytes(), Base64.NO_WRAP);

                    validateConnection.setRequestMethod("GET");
                    validateConnection.setRequestProperty("Authorization", encoded);
                    validateConnection.setUseCaches(false);
                    validateConnection.connect();

                    int responseCode = validateConnection.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = null;
                        try {
                            is = validateConnection.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            is.close();
                            String jsonData = sb.toString();

                            Log.d(TAG, "sendRegistrationToServer: response=" + jsonData);

                            JSONObject jsonObj = new JSONObject(jsonData);
                            int resultCode = jsonObj.getInt("Code");

                            // Either 0 or 6 saves the token and counts as registered.
                            if ((resultCode == 0) || (resultCode == 6)) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString(GCM_TOKEN, token);
                                editor.commit();
                                Log.d(TAG, "sendRegistrationToServer: device registered");
                                return true;
                            } else {
                                Log.e(TAG, "sendRegistrationToServer: device not registered");
                                return false;
                            }
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                    } else {
                        Log.e(TAG, "sendRegistrationToServer: responseCode=" + responseCode);
                        return false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unable to send device token", e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean param) {
                // Only success touches preferences here; a failed registration sets no error flag,
                // unlike the update path.
                if (param) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                    sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
                }
            }
        };
        asyncTask.execute(url, username, password, token);
    }


    /**
     * Subscribe to the FCM topics which are stored in the TOPICS string array.
     *
     * @param token the InstanceID token for the device
     */
    private static void subscribeTopics(String token) throws IOException {
        // subscribeToTopic returns a Task that this loop does not wait on, so subscription
        // finishes after registerDevice has moved on.
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }
}
