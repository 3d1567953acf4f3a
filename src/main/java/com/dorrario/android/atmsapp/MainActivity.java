/*
 * Main screen activity that hosts a navigation drawer switching among map, alerts and notification
 * tabs, and wires up push-notification broadcasts, a fused location client and the first-run
 * dialogs. onCreate builds one fragment instance per recognised tab definition and records each
 * drawer position's class in a map whose keys line up with indexes in the fragment list, and both
 * drawer handlers look up by that same position. onStart either revalidates stored login
 * credentials on a background task or shows the legal disclaimer and notification prompt, with
 * outcomes written to default shared preferences that the dialogs and onStop also update. The
 * location client follows the lifecycle: connect in onStart, request updates on connect or resume,
 * remove them in onPause, disconnect in onStop.
 */
package com.dorrario.android.atmsapp;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.FirebaseApp;
import com.dorrario.android.atmsapp.event.ConstructionDataConsumer;
import com.dorrario.android.atmsapp.event.EventDataConsumer;
import com.dorrario.android.atmsapp.fcm.MyFcmListenerService;
import com.dorrario.android.atmsapp.fragments.AtmsFragment;
import com.dorrario.android.atmsapp.xml.XMLDataProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Preference keys for the stored login name and password; onStart reads them to decide between
     * revalidating and prompting, and every credential-failure path removes both together.
     */
    public static final String PREFS_LOGIN_USERNAME_KEY =
            "__USERNAME__";
    public static final String PREFS_LOGIN_PASSWORD_KEY =
            "__PASSWORD__";

    /**
     * Boolean preference set to true when the user picks the do-not-show button on the
     * notification prompt; reset to false whenever the stored credentials are cleared, so the
     * prompt can return.
     */
    private static final String NOTIFICATON_DIALOG_PREF =
            "notificationDialogPref";
    /**
     * Holds the version code string for which the disclaimer was accepted, so a different version
     * code counts as not accepted.
     */
    private static final String LEGAL_DISCLAIMER_ACCEPTED_PREF =
            "legalDisclaimerAccepted";
    /**
     * Version code string seen on the previous launch; onCreate compares it with the current
     * resource value to detect a new install or an upgrade.
     */
    private static final String LAST_VERSION_PREF =
            "lastVersion";
    /**
     * Drawer position saved in onStop and restored in onCreate, defaulting to 0.
     */
    private static final String SELECTED_TAB_PREF =
            "selectedTab";

    private static final String LOGTAG = "atmsapp.MainActivity";
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Static flag that onCreate sets to true when a NotificationFragment tab is defined; this
     * class never sets it back to false, and onStart runs the login and prompt flow only while it
     * is true.
     */
    public static boolean IS_NOTIFICATIONS_ACTIVE = false;
    private SharedPreferences settings;
    /**
     * Loaded from preferences only when the version code is unchanged; after an install or upgrade
     * it stays false until the user accepts the disclaimer.
     */
    private boolean hasDisclaimerBeenAccepted = false;
    /**
     * Together with the next field, makes the first unlock-status callback this instance receives
     * trigger a relaunch, and later callbacks relaunch only when the status differs from the last
     * one seen.
     */
    private boolean isSpecialFeaturesStateInitialized = false;
    private boolean isSpecialFeaturesAlreadyUnlocked = false;
    private boolean hasNotificationDialogBeenShown = false;
    /**
     * Drawer position to fragment class name; positions are contiguous from 0 and equal the
     * matching index in realFragments, because onCreate appends to both in the same step.
     */
    private Map<Integer, String> fragmentMenuPositionMap = new HashMap<Integer, String>();
    /**
     * Tab definitions returned by FeatureManager; entries with unrecognised class names get no
     * drawer position.
     */
    private AtmsFragment[] activeFragments;
    private List<Fragment> realFragments;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    /**
     * Currently shown drawer position, updated on each successful switch and persisted in onStop.
     */
    private int lastKnownPosition;
    /**
     * Most recently created dialog; onStop dismisses only this one, so each new dialog overwrites
     * the reference to the previous one.
     */
    private AlertDialog dialogToShow;

    /**
     * Static so it survives the finish-and-restart in relaunchApplication within the same process,
     * letting the new instance skip the app-launch notice to FeatureManager.
     */
    private static boolean applicationRelaunched = false;
    private BroadcastReceiver notificationReceiver;
    private BroadcastReceiver broadcastReceiver;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Last map-view broadcast, kept so it can be fetched later through getPendingSetMapViewIntent
     * even if no map was showing when it arrived.
     */
    private Intent pendingSetMapViewIntent;

    /**
     * The client and request are built only when permissionGranted is true and stay null
     * otherwise, which is why each use below is gated on that flag.
     */
    GoogleApiClient googleClient;
    LocationRequest locationRequest;
    /**
     * Read from the launching intent's boolean extra; a missing key reads as false.
     */
    private boolean permissionGranted = false;
    /**
     * Int extra read in onNewIntent naming the drawer position to open; a missing extra reads as
     * -1 and is ignored.
     */
    public static final String EXTRA_SHOW_TAB = "com.dorrario.android.atmsapp.MainActivity.EXTRA_SHOW_TAB";

    /**
     * Order matters here: receivers are registered and the data provider's cache is cleared before
     * the provider starts, and the fragment list and position map are filled before the drawer is
     * set up and select is called, since the selection handlers index both by position.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When Play services is missing, checkPlayServices either shows a resolution dialog or
        // finishes the activity, and the availability helper is then also asked to make Play
        // services available.
        if(!checkPlayServices()){
            GoogleApiAvailability.getInstance()
                    .makeGooglePlayServicesAvailable(this);
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without this extra the location client is never built, and every later location step is
        // skipped.
        permissionGranted = bundle.getBoolean("permissionGranted");
        if(permissionGranted) {
            googleClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            locationRequest = new LocationRequest();
            // Values come from integer resources and are passed on as milliseconds, the unit
            // LocationRequest uses.
            int timeInterval = getResources().getInteger(R.integer.Location_TimeInterval);
            int distanceInterval = getResources().getInteger(R.integer.Location_DistanceInterval);
            locationRequest.setInterval(timeInterval);
            locationRequest.setFastestInterval(distanceInterval / 2);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }

        // Forwards map-view broadcasts to onReceiveBroadcastIntent.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                onReceiveBroadcastIntent(intent);
            }
        };
        // Only logs: it checks the error flag the FCM service leaves in default preferences and
        // writes an error line when the token upload failed.
        mRegistrationBroadcastReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MyFcmListenerService.SENT_TOKEN_TO_SERVER_ERROR, false))
                    Log.e(LOGTAG, "Error sending Notification Token to Server");
            }
        };
        // Shows the broadcast's "msg" extra in a cancelable alert; the new dialog replaces
        // dialogToShow without dismissing any dialog already open.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                String notificationMessage = extras.getString("msg");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

                alertDialogBuilder.setCancelable(true).setIcon(
                        android.R.drawable.ic_dialog_alert).setTitle("Notification").setMessage(notificationMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogToShow = alertDialogBuilder.create();
                dialogToShow.show();
            }
        };
        //Start FireBaseNotification Service
        Intent svcIntent = new Intent(this, MyFcmListenerService.class);
        startService(svcIntent);

        FirebaseApp.initializeApp(this);

        // LocalBroadcastManager delivers on the main thread, so these receivers can build and show
        // dialogs directly.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver,
                new IntentFilter(MyFcmListenerService.NOTIFICATION_RECEIVED));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(MyFcmListenerService.REGISTRATION_COMPLETE));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter(MapFragment.ACTION_SET_MAP_VIEW));

        FeatureManager fm = FeatureManager.getInstance(this);
        setUpSpecialFeaturesUnlock(fm);
        // The provider singleton must exist before getInstance is used on the next line and before
        // startProvider further down.
        XMLDataProvider.createInstance(this);
        // delete any previously downloaded cache files
        // prior to starting the underlying data providers.
        XMLDataProvider.getInstance().deleteCacheFiles();

        EventDataConsumer.getInstance(this);
        ConstructionDataConsumer.getInstance(this);

        // Labels collected in the same order as realFragments so drawer index i shows the tab at
        // position i.
        List<String> visibleMenuLabels = new ArrayList<String>();

        // Any exception from here to the end of onCreate is logged at debug level and swallowed,
        // which can leave settings or the drawer unset; onStart and onStop re-read settings when
        // it is null for that reason.
        try {
            // Discover which fragments are defined and keep track of them

            activeFragments = fm.getDefinedFragments();
            realFragments = new ArrayList<Fragment>();
            int pos = 0;
            // Unrecognised definitions are skipped without using up a position; for definitions
            // Map, Other, Alerts the drawer gets position 0 for Map and 1 for Alerts, matching
            // realFragments indexes 0 and 1.
            for (AtmsFragment f : activeFragments) {
                String cls = f.getFragmentClassName();
                if (cls.equals("com.dorrario.android.atmsapp.MapFragment")) {
                    // The map tab reuses the MapFragment singleton, while alerts and notification
                    // tabs get new instances built from the definition id.
                    realFragments.add(MapFragment.getInstance());
                    visibleMenuLabels.add(f.getTag());
                    fragmentMenuPositionMap.put(pos++, cls);
                } else if (cls.equals("com.dorrario.android.atmsapp.AlertsFragment")) {
                    realFragments.add(AlertsFragment.newInstance(f.getId()));
                    visibleMenuLabels.add(f.getTag());
                    fragmentMenuPositionMap.put(pos++, cls);
                } else if (cls.equals("com.dorrario.android.atmsapp.NotificationFragment")) {
                    // Marks that a notifications tab exists, which turns on the credential and
                    // prompt flow in onStart.
                    IS_NOTIFICATIONS_ACTIVE = true;
                    realFragments.add(NotificationFragment.newInstance(f.getId()));
                    visibleMenuLabels.add(f.getTag());
                    fragmentMenuPositionMap.put(pos++, cls);
                }
            }

            setContentView(R.layout.activity_main);
            mNavigationDrawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

            mTitle = getTitle();
            mNavigationDrawerFragment.setUp(
                    R.id.navigation_drawer,
                    (DrawerLayout) findViewById(R.id.drawer_layout),
                    visibleMenuLabels.toArray(new String[visibleMenuLabels.size()]));

            // Restores the last saved tab; with no saved value the first drawer entry, position 0,
            // is selected.
            settings = PreferenceManager.getDefaultSharedPreferences(this);
            lastKnownPosition = settings.getInt(SELECTED_TAB_PREF, 0);
            mNavigationDrawerFragment.select(lastKnownPosition);

            // check if app version has changed
            String versionCode = Integer.toString(getResources().getInteger(R.integer.version_code));
            String lastVersion = settings.getString(LAST_VERSION_PREF, null);
            if (lastVersion != null && versionCode.equals(lastVersion)) {
                hasDisclaimerBeenAccepted = hasDisclaimerBeenAcceptedFor(versionCode);
            } else {
                onAppVersionChanged(lastVersion, versionCode);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(LAST_VERSION_PREF, versionCode);
                editor.commit();
            }

            XMLDataProvider.getInstance().startProvider();

            // Skipped after a relaunch so FeatureManager hears of one launch per process start,
            // not one per restart.
            if (!applicationRelaunched) {
                // inform FeatureManager that app just launched
                fm.appDidLaunch();
            }
        }
        catch (Exception ex) {
            Log.d(LOGTAG, "Exception in MainActivity.onCreate()", ex);
        }
    }

    /**
     * Stops the data provider started in onCreate and unregisters all three local receivers
     * registered there, so none fire into a destroyed activity.
     */
    @Override
    public void onDestroy() {

        // stop data providers
        XMLDataProvider.getInstance().stopProvider();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(notificationReceiver);

        super.onDestroy();
    }

    /**
     * Runs on every start, so the credential check or prompts can repeat each time the activity
     * returns to the foreground.
     */
    @Override
    protected void onStart() {
        ActivityManager.activityHasStarted(this);

        if(settings == null){
            settings = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // With a stored username the credentials are revalidated; otherwise: disclaimer not
        // accepted and prompt not dismissed shows the disclaimer followed by the prompt, accepted
        // but not dismissed shows only the prompt, and once the prompt was dismissed nothing is
        // shown here.
        if(IS_NOTIFICATIONS_ACTIVE) {
            String username = settings.getString(PREFS_LOGIN_USERNAME_KEY, null);
            String password = settings.getString(PREFS_LOGIN_PASSWORD_KEY, null);
            if(username != null && !username.isEmpty()){
                //Login user with supplied password;
                validateCredentials(username, password);
            }
            else {
                hasNotificationDialogBeenShown = settings.getBoolean(NOTIFICATON_DIALOG_PREF, false);
                if (!hasDisclaimerBeenAccepted && !hasNotificationDialogBeenShown)
                    showLegalDisclaimer(true);
                else if (!hasNotificationDialogBeenShown) {
                    showNotificationDialog();
                }
            }
        }
        if(permissionGranted) {
            // Connection is asynchronous; location updates begin in onConnected, or in onResume if
            // the client is already connected by then.
            googleClient.connect();
        }

        super.onStart();
    }

    /**
     * Shows a notification message delivered as an extra on the launching intent, then removes
     * that extra so a later resume does not show it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(getIntent() != null){
            Bundle bundle = getIntent().getExtras();
            if(bundle != null && bundle.containsKey(MyFcmListenerService.NOTIFICATION_RECEIVED)){
                String notificationMessage = bundle.getString(MyFcmListenerService.NOTIFICATION_RECEIVED);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);

                alertDialogBuilder.setCancelable(true).setIcon(
                    android.R.drawable.ic_dialog_alert).setTitle("Notification").setMessage(notificationMessage).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogToShow = alertDialogBuilder.create();
                dialogToShow.show();
                getIntent().removeExtra(MyFcmListenerService.NOTIFICATION_RECEIVED);
            }
        }
        // Covers returning to the foreground with the client already connected; on a fresh
        // connect, onConnected starts the updates instead.
        if(permissionGranted) {
            if (googleClient != null && googleClient.isConnected()) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates();
                }
            }
        }

        // Tells FeatureManager about every resume, after the dialog and location steps above.
        FeatureManager.getInstance(this).appHasResumed();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Updates are only requested on a connected client, and an unconnected one refuses the removal.
        if(permissionGranted && googleClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleClient, this);
        }
    }

    /**
     * Dismisses the tracked dialog so its window does not outlive the stopped activity, then saves
     * the current tab synchronously before disconnecting the location client.
     */
    @Override
    protected void onStop() {
        if(dialogToShow != null) dialogToShow.dismiss();

        if(settings == null){
            settings = PreferenceManager.getDefaultSharedPreferences(this);
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SELECTED_TAB_PREF, lastKnownPosition);
        editor.commit();

        ActivityManager.activityHasStopped(this);
        if(permissionGranted) {
            googleClient.disconnect();
        }

        super.onStop();
    }

    /**
     * The listener is attached only when FeatureManager reports the unlock feature is available;
     * otherwise unlock callbacks never reach this activity.
     */
    private void setUpSpecialFeaturesUnlock(FeatureManager fm) {
        if (fm.isUnlockFeatureAvailable()) {
            fm.setOnChangeListener(new FeatureManager.Listener() {
                @Override
                public void onSpecialFeaturesUnlockStatusChanged(FeatureManager fm, boolean isUnlocked) {
                    Log.i(LOGTAG, "Special features unlock status changed to " + Boolean.toString(isUnlocked));

                    // relaunch application if the unlock status changes
                    if (!isSpecialFeaturesStateInitialized || isUnlocked != isSpecialFeaturesAlreadyUnlocked) {
                        // Example: a first callback with false relaunches, a repeat false does
                        // nothing, and a later true relaunches again.
                        isSpecialFeaturesStateInitialized = true;
                        isSpecialFeaturesAlreadyUnlocked = isUnlocked;
                        relaunchApplication();
                    }
                }

                @Override
                public void onFeatureManagerNeedsUnlockCode(FeatureManager fm) {
                    // SINGLE_TOP reuses an UnlockCodeActivity already on top of the stack instead
                    // of stacking another copy.
                    Intent intent = new Intent(MainActivity.this, UnlockCodeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Looks up the class for the chosen drawer position and swaps the cached fragment at the same
     * index into the container; a position with no mapping is ignored and leaves lastKnownPosition
     * unchanged. Unlike switchToFragment, it does not call select on the drawer.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String cls = fragmentMenuPositionMap.get(position);
        Fragment curFragment;

        if (cls != null) {
            if (cls.equals("com.dorrario.android.atmsapp.MapFragment")) {
                curFragment = (MapFragment) realFragments.get(position);

                fragmentManager.beginTransaction()
                        .replace(R.id.container, curFragment)
                        .commit();
                lastKnownPosition = position;
            } else if (cls.equals("com.dorrario.android.atmsapp.AlertsFragment")) {
                curFragment = (AlertsFragment) realFragments.get(position);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, curFragment)
                        .commit();
                lastKnownPosition = position;
            } else if (cls.equals("com.dorrario.android.atmsapp.NotificationFragment")) {
                curFragment = (NotificationFragment) realFragments.get(position);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, curFragment)
                        .commit();
                lastKnownPosition = position;
            }
        }
    }


    /**
     * Resets the action bar to standard navigation and shows mTitle, taken from the activity title
     * in onCreate or set through setmTitle.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            return super.onCreateOptionsMenu(menu);
    }


    /**
     * The settings item is consumed with no further action; other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setmTitle(String mTitle){
        this.mTitle = mTitle;
    }

    /**
     * Compares the stored accepted version with the given one, defaulting to the empty string when
     * nothing is stored; for example, stored "12" and version "12" give true, while nothing stored
     * gives false.
     */
    private boolean hasDisclaimerBeenAcceptedFor(String version) {
        boolean result = false;
        String accepted = settings.getString(LEGAL_DISCLAIMER_ACCEPTED_PREF, "");
        if (accepted != null) {
            result = accepted.equals(version);
        }
        return result;
    }

    /**
     * apply writes the preference asynchronously, while the in-memory flag is set at once so the
     * rest of this session sees the acceptance.
     */
    private void recordLegalDisclaimerAcceptance() {
        Log.i(LOGTAG, "User has accepted legal disclaimer");

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        String v = Integer.toString(getResources().getInteger(R.integer.version_code));
        editor.putString(LEGAL_DISCLAIMER_ACCEPTED_PREF, v);
        editor.apply();
        hasDisclaimerBeenAccepted = true;
    }

    /**
     * Not cancelable, so back or an outside tap cannot dismiss it; the user must agree, which
     * records acceptance and optionally chains the notification prompt, or disagree, which ends
     * the process.
     */
    private void showLegalDisclaimer(final boolean showOptionalDialogNext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.LegalDisclaimerTitle)
                .setMessage(R.string.LegalDisclaimer)
                .setPositiveButton(R.string.LegalDisclaimerAgreeButtonTitle,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                recordLegalDisclaimerAcceptance();
                                dialog.dismiss();
                                if (showOptionalDialogNext) showNotificationDialog();
                            }
                        })
                .setNegativeButton(R.string.LegalDisclaimerDisagreeButtonTitle,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Legal disclaimer MUST be accepted by user, otherwise app terminates.
                                Log.e(LOGTAG, "User did not agree to legal disclaimer. Terminating process.");
                                killThisProcess();
                            }
                        });


        dialogToShow = builder.create();
        dialogToShow.show();

    }

    /**
     * Do-not-show persists the dismissal so onStart stops showing the prompt; the login button
     * saves nothing, so the prompt returns on the next start unless a username has been stored by
     * then. It opens the first NotificationFragment position found while iterating the HashMap.
     */
    private void showNotificationDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.NotificationDialogTitle).setMessage(R.string.NotificationDialog).setNegativeButton(R.string.NotificationDialogDoNotShowButtonTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putBoolean(NOTIFICATON_DIALOG_PREF, true);
                editor.commit();
                hasNotificationDialogBeenShown = true;
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.NotificationDialogLoginButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                for(Map.Entry<Integer, String> entry : fragmentMenuPositionMap.entrySet()){
                    if(entry.getValue().contains("NotificationFragment")){
                        switchToFragment(entry.getKey());
                        break;
                    }
                }
            }
        });
        dialogToShow = builder.create();
        dialogToShow.show();
    }
    /**
     * Both buttons clear the stored credentials and reset the prompt flag so a later onStart shows
     * the notification prompt again; the login button also opens the notifications tab, found the
     * same way as in showNotificationDialog.
     */
    private void showCredentialsInvalidDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.InvalidCredentialsTitleDialog).setMessage(R.string.InvalidCredentialsDialog).setNegativeButton(R.string.InvalidCredentialsCancelButtonTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.remove(PREFS_LOGIN_USERNAME_KEY);
                editor.remove(PREFS_LOGIN_PASSWORD_KEY);
                editor.putBoolean(NOTIFICATON_DIALOG_PREF, false);
                editor.commit();
                hasNotificationDialogBeenShown = false;
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.InvalidCredentialsDialogLoginButtonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.remove(PREFS_LOGIN_USERNAME_KEY);
                editor.remove(PREFS_LOGIN_PASSWORD_KEY);
                editor.putBoolean(NOTIFICATON_DIALOG_PREF, false);
                editor.commit();
                hasNotificationDialogBeenShown = false;
                dialog.dismiss();
                for(Map.Entry<Integer, String> entry : fragmentMenuPositionMap.entrySet()){
                    if(entry.getValue().contains("NotificationFragment")){
                        switchToFragment(entry.getKey());
                        break;
                    }
                }
            }
        });
        dialogToShow = builder.create();
        dialogToShow.show();
    }
    /**
     * Kills the whole process at once, without the normal activity teardown.
     */
    private void killThisProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Only logs; a null previous version means a fresh install rather than an upgrade.
     */
    private void onAppVersionChanged(String previousVersion, String newVersion) {

        if (previousVersion != null) {
            Log.i(LOGTAG, "Upgraded from app version " + previousVersion + " to version " + newVersion);
        } else {
            Log.i(LOGTAG, "Starting new installation of app version " + newVersion);
        }


    }

    /**
     * The static flag is set before restarting so the new instance's onCreate skips the launch
     * notice; CLEAR_TOP with NEW_TASK clears activities above the launcher activity and starts it
     * in a new task once this one finishes.
     */
    private void relaunchApplication() {
        Log.i(LOGTAG, "Relaunching application");
        applicationRelaunched = true;

        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(launchIntent);
    }

    /**
     * Handles a tab switch requested by a new intent delivered to the running activity; for
     * example, EXTRA_SHOW_TAB of 1 switches to drawer position 1, while a missing extra reads as
     * -1 and is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String action = intent.getAction();

        int tabOption = intent.getIntExtra(EXTRA_SHOW_TAB, -1);
        if (tabOption >= 0) {
            switchToFragment(tabOption);
        }
    }

    /**
     * Same lookup as onNavigationDrawerItemSelected, but it also moves the drawer selection to
     * match. For the notifications tab, detach and attach in one transaction rebuild the
     * fragment's view so it reflects the current login state.
     */
    private void switchToFragment(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String cls = fragmentMenuPositionMap.get(position);
        Fragment curFragment;

        if (cls != null) {
            if (cls.equals("com.dorrario.android.atmsapp.MapFragment")) {
                curFragment = (MapFragment) realFragments.get(position);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, curFragment)
                        .commit();
                lastKnownPosition = position;
                mNavigationDrawerFragment.select(lastKnownPosition);
            } else if (cls.equals("com.dorrario.android.atmsapp.AlertsFragment")) {
                curFragment = (AlertsFragment) realFragments.get(position);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, curFragment)
                        .commit();
                lastKnownPosition = position;
                mNavigationDrawerFragment.select(lastKnownPosition);
            } else if (cls.equals("com.dorrario.android.atmsapp.NotificationFragment")) {
                curFragment = (NotificationFragment) realFragments.get(position);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, curFragment)
                        .detach(curFragment)
                        .attach(curFragment)
                        .commit();
                lastKnownPosition = position;
                mNavigationDrawerFragment.select(lastKnownPosition);
            }
        }
    }

    /**
     * The intent is always kept as pending, and it is also applied right away when the fragment in
     * the container is a MapFragment.
     */
    private void onReceiveBroadcastIntent(Intent intent){

        String action = intent.getAction();

        if (action.equals(MapFragment.ACTION_SET_MAP_VIEW)) {
            pendingSetMapViewIntent = intent;
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
            if (current instanceof MapFragment)
                ((MapFragment) current).setMapViewFromIntent(intent);
        }
    }
    /**
     * Returns true only when Play services reports SUCCESS; a resolvable error shows Google's
     * dialog, any other error finishes the activity, and both return false.
     */
    private boolean checkPlayServices(){
        int resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(this);
        if(resultCode != ConnectionResult.SUCCESS){
            if(GoogleApiAvailability.getInstance()
                    .isUserResolvableError(resultCode)){
                GoogleApiAvailability.getInstance()
                        .getErrorDialog(this, resultCode,
                                PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }else{
                finish();
            }
            return false;
        }
        return true;
    }


    /**
     * Returning true lets the options menu be displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }



    /**
     * Lets other components read the last map-view intent that arrived while the activity was
     * running.
     */
    public Intent getPendingSetMapViewIntent() {
        return pendingSetMapViewIntent;
    }

    public void setPendingSetMapViewIntent(Intent pendingSetMapViewIntent) {
        this.pendingSetMapViewIntent = pendingSetMapViewIntent;
    }
    /**
     * Checks stored credentials against the configured URL on an AsyncTask and, on the main
     * thread, clears them and shows the invalid-credentials dialog when the result is false. A
     * false result comes only from a 200 response whose JSON Code is not 0 or 1, or from a non-IO
     * exception such as unparsable JSON.
     */
    private void validateCredentials(final String username, final String password) {
        Resources resource = getResources();

        String url = resource.getString(R.string.validateCredentials_url);

        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    String urlString = params[0];
                    String userName = params[1];
                    String password = params[2];
                    String jsonString = null;

                    // An empty or null name returns false without any request being made.
                    if (userName == null || userName.isEmpty())
                        return false;

                    URL url = new URL(urlString);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    String basicAuthHeader = userName + ":" + password;
                    // NO_WRAP keeps the Base64 output on a single line, since a line break would
                    // corrupt the header value.
                    String encodedAuthHeader = Base64.encodeToString(basicAuthHeader.getBytes(), Base64.NO_WRAP);

                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Authorization", encodedAuthHeader);
                    urlConnection.setUseCaches(false);
                    urlConnection.connect();

                    int responseCode = urlConnection.getResponseCode();

                    // Only a 200 response is parsed; any other status code yields true, which
                    // keeps the stored credentials.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = null;
                        try {
                            inputStream = urlConnection.getInputStream();
                            // Reads the body line by line and joins the lines with newlines before
                            // parsing it as JSON.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            inputStream.close();
                            jsonString = sb.toString();

                            JSONObject obj = new JSONObject(jsonString);
                            // A missing or non-integer Code throws a JSONException, which the
                            // catch below turns into false because it is not an IOException. For
                            // example, {"Code":2} returns false and clears the credentials.
                            int status = obj.getInt("Code");
                            // status codes 0 and 1 are treated as valid credentials
                            if (status == 0 || status == 1)
                                return true;
                            else
                                return false;
                        } finally {
                            if (inputStream != null)
                                inputStream.close();
                        }
                    }
                    else
                        return true;

                } catch (Exception ex) {
                    // If the request fails on the network (refused, unknown host, timed out) then the Webservice might be
                    // down or the device offline. In that case too return true.
                    if(ex instanceof IOException){
                        // Keeps credentials when the server cannot be reached, so offline starts
                        // do not log the user out.
                        return true;
                    }
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // False clears the credentials and resets the prompt flag before showing the
                // dialog; true only sets the in-memory flag, without writing to preferences.
                if (result == false) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                    editor.remove(PREFS_LOGIN_USERNAME_KEY);
                    editor.remove(PREFS_LOGIN_PASSWORD_KEY);
                    editor.putBoolean(NOTIFICATON_DIALOG_PREF, false);
                    editor.commit();
                    showCredentialsInvalidDialog();
                } else {
                    hasNotificationDialogBeenShown = true;
                }
            }
        };
        // Parameter order must match params[0], params[1] and params[2] read in doInBackground:
        // URL, name, password.
        task.execute(url, username, password);
    }

    /**
     * Either fine or coarse location permission is enough; with neither granted it returns
     * silently without requesting updates.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleClient, locationRequest, this);
    }


    /**
     * Fixes are received but not used here.
     */
    @Override
    public void onLocationChanged(Location location) {
    }
    /**
     * Connection failures are ignored and nothing retries, so location updates simply never start.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Called once the client connects after onStart; it starts updates only when coarse location
     * permission is granted.
     */
    @Override
    public void onConnected(Bundle arg0) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startLocationUpdates();
    }

    /**
     * A suspended connection is not handled here, and no restart is attempted.
     */
    @Override
    public void onConnectionSuspended(int arg0) {

    }
}
