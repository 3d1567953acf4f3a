/*
 * Gates the app's optional features and keeps this device's registration with a remote
 * user-management service in step. The device token, user email, server-assigned user id, entered
 * unlock code and server-sent unlock-code hash all live in one private SharedPreferences file per
 * instance, read and written through the synchronized accessors. appDidLaunch starts a Handler
 * loop. While an activity is visible, the loop re-registers a device whose email has no user id,
 * then checks privileges. The asynchronous operations call back into the Listener methods below,
 * which store the returned user id or hash. Special features count as unlocked only when the
 * entered code, hashed with the device token and email, matches the stored hash, and the
 * registered listener is told when that code or hash changes.
 */
package com.dorrario.android.atmsapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorrario.android.atmsapp.deviceusermanagement.CheckPrivilegesOperation;
import com.dorrario.android.atmsapp.deviceusermanagement.DeregisterDeviceOperation;
import com.dorrario.android.atmsapp.deviceusermanagement.RegisterDeviceOperation;
import com.dorrario.android.atmsapp.fragments.AtmsFragment;
import com.dorrario.android.atmsapp.util.SHA1;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FeatureManager implements CheckPrivilegesOperation.Listener, RegisterDeviceOperation.Listener, DeregisterDeviceOperation.Listener {

    private static final String LOGTAG = "atmsapp.FeatureManager";
    /**
     * Periodic work first runs 15 s after appDidLaunch, then every 5 minutes (300,000 ms). The
     * loop pauses while no activity is visible.
     */
    private static final long PERIODIC_PROCESSING_INITIAL_DELAY_MILLIS = 15 * 1000;
    private static final long PERIODIC_PROCESSING_INTERVAL_MILLIS = 5 * 60 * 1000;
    private static final String DEVICE_TOKEN_KEY = "DeviceToken";
    private static final String USER_EMAIL_ADDRESS_KEY = "UserEmailAddress";
    private static final String USER_ID_KEY = "UserId";
    private static final String USER_UNLOCK_CODE_KEY = "UserUnlockCode";
    private static final String UNLOCK_CODE_HASH_KEY = "UnlockCodeHash";

    /**
     * Lazily created singletons, one per preferences file, so the test instance never reads or
     * writes the stored credentials of the normal instance; both are created under the class lock.
     */
    private static FeatureManager instance = null;
    private static final String SHARED_PREFERENCES_NAME = "com.dorrario.android.atmsapp.FeatureManager.Preferences";
    private static FeatureManager testInstance = null;
    private static final String TEST_SHARED_PREFERENCES_NAME = "com.dorrario.android.atmsapp.FeatureManager.Test_Preferences";

    public static synchronized FeatureManager getInstance(Context context) {
        // Holding the application context keeps this long-lived singleton from referencing the
        // calling activity.
        if (instance == null)  instance = new FeatureManager(context.getApplicationContext(), SHARED_PREFERENCES_NAME);
        return instance;
    }

    public static synchronized FeatureManager getTestInstance(Context context) {
        if (testInstance == null)  testInstance = new FeatureManager(context.getApplicationContext(), TEST_SHARED_PREFERENCES_NAME);
        return testInstance;
    }

    /**
     * onSpecialFeaturesUnlockStatusChanged receives the status recomputed after a stored code or
     * hash changes. onFeatureManagerNeedsUnlockCode fires when the server sent a hash that the
     * stored code does not satisfy.
     */
    public interface Listener {

        void onSpecialFeaturesUnlockStatusChanged(FeatureManager sender, boolean statusIsUnlocked);

        void onFeatureManagerNeedsUnlockCode(FeatureManager sender);
    }

    /**
     * Only one listener is held; setOnChangeListener replaces it, and while it is null the setters
     * send no notifications.
     */
    private Listener listener;
    private Handler periodicHandler;
    /**
     * Set when a periodic tick arrives with no visible activity; the loop then stops rescheduling
     * until appHasResumed runs the deferred pass.
     */
    private boolean isPeriodicProcessingPending;

    /**
     * Must run before any processing, because doPeriodicProcessing reschedules through
     * periodicHandler. The Handler binds to the calling thread's Looper, so processing runs on
     * that thread.
     */
    public void appDidLaunch() {
        periodicHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                doPeriodicProcessing();
                return true;
            }
        });

        periodicHandler.sendEmptyMessageDelayed(0, PERIODIC_PROCESSING_INITIAL_DELAY_MILLIS);
    }

    public void appHasResumed() {
        // Only resumes a pass deferred by doPeriodicProcessing. Otherwise the pending delayed
        // message already keeps the loop going, and running here would start a second chain of
        // messages.
        if (isPeriodicProcessingPending) {
            isPeriodicProcessingPending = false;
            doPeriodicProcessing();
        }
    }

    private void doPeriodicProcessing() {
        if (!ActivityManager.isAnyActivityVisible()) {
            isPeriodicProcessingPending = true;
            // Returning without posting the next message halts the loop until appHasResumed
            // restarts it.
            return;
        }

        try {
            String emailAddress = getUserEmailAddress();
            if ((emailAddress != null) && (emailAddress.length() > 0)) {
                String userId = getUserId();
                // A stored email with no user id means no registration has yet returned a user, so
                // registration is retried. The privilege check below returns early unless the id
                // is already set.
                if ((userId == null) || (userId.length() == 0)) {
                    Log.d(LOGTAG, "Email address is set, but userId is not, so will attempt to re-register");
                    registerDevice();
                }

                checkPrivileges();
            }
        } catch (Exception e) {
            Log.d(LOGTAG, "FeatureManager.doPeriodicProcessing: " + e.getLocalizedMessage());
        }

        periodicHandler.sendEmptyMessageDelayed(0, PERIODIC_PROCESSING_INTERVAL_MILLIS);
    }

    /**
     * Returns false if any argument is null or empty. Otherwise it hashes
     * "deviceId|emailAddress|unlockCode" as UTF-8 with SHA-1 and compares the hex form to
     * hashString with exact, case-sensitive equality. For deviceId "d1", email "e" and code "42",
     * the hashed text is "d1|e|42", so a code is bound to one device token and one email.
     */
    public static boolean isValidUnlockCodeForHash(String unlockCode,
                                                   String hashString,
                                                   String deviceId,
                                                   String emailAddress) {
        boolean isValidUnlockCode = false;

        if ((unlockCode != null) && (unlockCode.length() != 0) &&
                (hashString != null) && (hashString.length() != 0) &&
                (deviceId != null) && (deviceId.length() != 0) &&
                (emailAddress != null) && (emailAddress.length() != 0)) {
            String hashInput = deviceId + "|" + emailAddress + "|" + unlockCode;
            byte[] hashInputBytes = SHA1.digestForStringAsUTF8(hashInput);
            String hexString = SHA1.hexStringForDigest(hashInputBytes);
            isValidUnlockCode = hexString.equals(hashString);
        }

        return isValidUnlockCode;
    }

    // Keeps secret values out of the log, only telling whether one is present
    private static String redacted(String value) {
        return ((value == null) || (value.length() == 0)) ? "<empty>" : "<redacted>";
    }

    private final Context applicationContext;
    private final SharedPreferences sharedPreferences;

    private FeatureManager(Context context, String name) {
        this.applicationContext = context;
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        this.sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setOnChangeListener(Listener listener) {
        this.listener = listener;
    }

    private SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public boolean isUnlockFeatureAvailable() {
        boolean result;
        // The test instance always reports the feature as available, so tests do not depend on the
        // build's boolean resource.
        if (this == testInstance) {
            result = true;
        }
        else {
            result = applicationContext.getResources().getBoolean(R.bool.FeatureAvailable_Unlock);
        }

        return result;
    }

    /**
     * Unlocked needs three things: the feature is available, a code has been entered, and that
     * code matches the stored hash for the current token and email. Changing the email therefore
     * relocks until a matching hash and code are stored.
     */
    public boolean areSpecialFeaturesUnlocked() {
        if (!isUnlockFeatureAvailable()) {
            return false;
        }

        String userUnlockCode = getUserUnlockCode();
        if ((userUnlockCode == null) || (userUnlockCode.length() == 0)) {
            return false;
        }
        else {
            return isValidUnlockCode(userUnlockCode);
        }
    }

    /**
     * Not the negation of areSpecialFeaturesUnlocked. It is true only when the feature is
     * available, the device has a user id, and no code has been entered yet. With no user id, or
     * with a wrong code entered, both methods return false.
     */
    public boolean areSpecialFeaturesLocked() {
        String userId = getUserId();
        String userUnlockCode = getUserUnlockCode();
        Log.d(LOGTAG, "isUnlockFeatureAvailable: " + isUnlockFeatureAvailable() + ", " +
              "userId: " + userId + " userUnlockCode: " + redacted(userUnlockCode));
        return isUnlockFeatureAvailable() &&
              (userId != null) && (userId.length() != 0) &&
              ((userUnlockCode == null) || (userUnlockCode.length() == 0));
    }

    /**
     * Instantiates each class named in the Fragments array resource through its no-argument
     * constructor. A class that cannot be found or built is logged and skipped. Ids come from the
     * array index, not the list position: with three names where the second fails, the result
     * holds two fragments with ids 0 and 2.
     */
    public AtmsFragment[] getDefinedFragments() {
        String[] definedFragmentClassNames = applicationContext.getResources().
        getStringArray(R.array.Fragments);
        List<AtmsFragment> fragmentList = new ArrayList<AtmsFragment>() ;
        for (int i = 0; i < definedFragmentClassNames.length; ++i) {
            // Declared before the try so the catch blocks can log the name.
            String fragmentClassName = "";
            try {
                fragmentClassName = definedFragmentClassNames[i];
                Class<?> fragmentClass = Class.forName(fragmentClassName);
                Constructor<?> constructor =
                    fragmentClass.getDeclaredConstructor();
                AtmsFragment atmsFragment = (AtmsFragment) constructor.newInstance();
                atmsFragment.setId(i);
                fragmentList.add(atmsFragment);
            } catch (ClassNotFoundException exception) {
                Log.d(LOGTAG, "Could not find fragment with class name " + fragmentClassName);
            }
            catch (SecurityException e) {
                Log.d(LOGTAG, "Security exception creating instance of fragment class " + fragmentClassName);
            }
            catch (NoSuchMethodException e) {
                Log.d(LOGTAG, "Missing no-arg constructor for fragment class " + fragmentClassName);
            }
            catch (IllegalArgumentException e) {
                Log.d(LOGTAG, "Illegal argument exception creating fragment class " + fragmentClassName);
            }
            catch (InstantiationException e) {
                Log.d(LOGTAG, "Could not create fragment with class name " + fragmentClassName);
            }
            catch (IllegalAccessException e) {
                Log.d(LOGTAG, "No access to create fragment with class name " + fragmentClassName);
            }
            catch (InvocationTargetException e) {
                Log.d(LOGTAG, "Exception creating fragment with class name " + fragmentClassName);
            }
        }

        AtmsFragment[] atmsFragmentArray =
              fragmentList.toArray(new AtmsFragment[fragmentList.size()]);
        return atmsFragmentArray;
    }

    public boolean isAIMSFeatureAvailable() {
        // && binds tighter than ||, so AIMS is on when it is always available, or when it is
        // unlockable and the special features are unlocked. The unlock check runs only if the
        // first flag is false and the second is true.
        return applicationContext.getResources().getBoolean(R.bool.FeatureAvailable_AIMS) ||
               applicationContext.getResources().getBoolean(R.bool.Unlockable_FeatureAvailable_AIMS) &&
               areSpecialFeaturesUnlocked();
    }

    public boolean isGreystripeTrackingAvailable() {
        return applicationContext.getResources().getBoolean(R.bool.FeatureAvailable_GreystripeTracking);
    }

    public boolean isMillennialMediaTrackingAvailable() {
        return applicationContext.getResources().getBoolean(R.bool.FeatureAvailable_MillennialMediaTracking);
    }

    /**
     * Synchronized so two first-time callers cannot each generate and store a different token.
     */
    public synchronized String getDeviceToken() {
        SharedPreferences sharedPreferences = getSharedPreferences();

        String deviceId = sharedPreferences.getString(DEVICE_TOKEN_KEY, "");
        // A UUID string is 36 characters, so anything shorter, including the empty default on
        // first run, is replaced by a fresh random UUID and committed. A stored token of full
        // length is returned unchanged.
        if ((deviceId == null) || (deviceId.length() < 36)) {
            deviceId = UUID.randomUUID().toString();
            sharedPreferences.edit()
                .putString(DEVICE_TOKEN_KEY, deviceId)
                .commit();
        }

        return deviceId;
    }

    private String getDeviceName() {
        return Build.MODEL;
    }

    public synchronized void setUserEmailAddress(String emailAddress) {
        if (emailAddress == null) emailAddress = "";
        String oldEmailAddress = getUserEmailAddress();
        if (!oldEmailAddress.equals(emailAddress)) {
            getSharedPreferences()
                .edit()
                .putString(USER_EMAIL_ADDRESS_KEY, emailAddress)
                .commit();

            // Registration happens only when the address actually changes to a non-empty value,
            // and never for the test instance. Clearing the address, as deregisterDevice does,
            // registers nothing.
            if ((emailAddress.length() > 0) && (this != testInstance)) {
                registerDevice();
            }
        }
    }

    public synchronized String getUserEmailAddress() {
        return getSharedPreferences().getString(USER_EMAIL_ADDRESS_KEY, "");
    }

    public synchronized String getUserId() {
        return getSharedPreferences().getString(USER_ID_KEY, "");
    }

    public synchronized void setUserId(String userId) {
        if (userId == null) userId = "";
        String oldUserId = getUserId();
        if (!oldUserId.equals(userId)) {
            getSharedPreferences()
                .edit()
                .putString(USER_ID_KEY, userId)
                .commit();
        }
    }

    public synchronized String getUserUnlockCode() {
        return getSharedPreferences().getString(USER_UNLOCK_CODE_KEY, "");
    }

    public synchronized void setUserUnlockCode(String userUnlockCode) {
        if (userUnlockCode == null) userUnlockCode = "";
        String oldUserUnlockCode = getUserUnlockCode();
        // The listener hears only of real changes. The status it receives is recomputed after the
        // commit, so it reflects the new code.
        if (!userUnlockCode.equals(oldUserUnlockCode)) {
            getSharedPreferences()
                .edit()
                .putString(USER_UNLOCK_CODE_KEY, userUnlockCode)
                .commit();

            if (listener != null) {
                listener.onSpecialFeaturesUnlockStatusChanged(this, areSpecialFeaturesUnlocked());
            }
        }
    }

    public boolean isValidUnlockCode(String unlockCode) {
        String deviceId = getDeviceToken();
        String emailAddress = getUserEmailAddress();
        String hashString = getUnlockCodeHash();
        Log.d(LOGTAG, "deviceId: " + deviceId +
              ", emailAddress: " + emailAddress + " hashString: " + redacted(hashString));
        return isValidUnlockCodeForHash(unlockCode, hashString, deviceId, emailAddress);
    }

    public synchronized String getUnlockCodeHash() {
        return getSharedPreferences().getString(UNLOCK_CODE_HASH_KEY, "");
    }

    public synchronized void setUnlockCodeHash(String unlockCodeHash) {
        if (unlockCodeHash == null) unlockCodeHash = "";
        String oldUnlockCodeHash = getUnlockCodeHash();
        // Same pattern as setUserUnlockCode: a changed hash can lock or unlock features, so the
        // listener gets the recomputed status.
        if (!unlockCodeHash.equals(oldUnlockCodeHash)) {
            getSharedPreferences()
                .edit()
                .putString(UNLOCK_CODE_HASH_KEY, unlockCodeHash)
                .commit();

            if (listener != null) {
                listener.onSpecialFeaturesUnlockStatusChanged(this, areSpecialFeaturesUnlocked());
            }
        }
    }

    /**
     * Fills the three DeviceUserManagement placeholders in the given string resource with their
     * own string resources. A template
     * "{{DeviceUserManagement_Protocol}}://{{DeviceUserManagement_Host}}/{{DeviceUserManagement_Path}}"
     * becomes protocol, host and path joined that way, and text without placeholders comes back as
     * is.
     */
    public String getServiceURLString(int resourceId) {
        Resources resources = applicationContext.getResources();
        String urlString = resources.getString(resourceId);
        urlString = urlString.replace("{{DeviceUserManagement_Protocol}}",
                                      resources.getString(R.string.DeviceUserManagement_Protocol));
        urlString = urlString.replace("{{DeviceUserManagement_Host}}",
                                      resources.getString(R.string.DeviceUserManagement_Host));
        urlString = urlString.replace("{{DeviceUserManagement_Path}}",
                                      resources.getString(R.string.DeviceUserManagement_Path));
        return urlString;
    }

    public void checkPrivileges() {
        String userId = getUserId();
        // A user id is stored only by a successful registration, so privileges cannot be checked
        // before one. The operation reports back through the two CheckPrivileges callbacks below.
        if ((userId == null) || (userId.length() == 0)) {
            Log.d(LOGTAG, "UserID not set, so won't check privileges");
            return;
        }

        String urlString = getServiceURLString(R.string.CheckPrivileges_URLString);
        String deviceId = getDeviceToken();
        CheckPrivilegesOperation checkOperation =
              new CheckPrivilegesOperation(urlString, deviceId, userId);
        checkOperation.setListener(this);
        checkOperation.start();
    }

    @Override
    public void onCheckPrivilegesOperationReturnedResponse(CheckPrivilegesOperation sender,
            CheckPrivilegesOperation.Response response) {
        Log.d(LOGTAG, "CheckPrivileges operation returned response");

        String responseUserId = response.getUserId();
        if ((responseUserId == null) || (responseUserId.length() == 0)) {
            Log.d(LOGTAG, "Missing userId in CheckPrivileges response");
            return;
        }

        String currentUserId = getUserId();
        // Drops responses for a user who is no longer current, such as one arriving after
        // deregisterDevice cleared the id.
        if ((currentUserId == null) || !currentUserId.equals(responseUserId)) {
            Log.d(LOGTAG, "Response userId does not match current credentials");
            return;
        }

        String responseUnlockCodeHash = response.getUnlockCodeHash();
        Log.d(LOGTAG, "CheckPrivileges responseUnlockCodeHash: " + redacted(responseUnlockCodeHash));
        // A null hash leaves the stored hash alone. An empty hash is stored, which clears an
        // earlier grant and relocks the features.
        if (responseUnlockCodeHash == null) {
            Log.d(LOGTAG, "Missing unlockCodeHash in CheckPrivileges response");
            return;
        }

        setUnlockCodeHash(responseUnlockCodeHash);

        // A non-empty hash that the current code does not satisfy means the server granted an
        // unlock the user has not entered yet, so the listener is asked for a code.
        if ((responseUnlockCodeHash.length() > 0) && !areSpecialFeaturesUnlocked()) {
        		listener.onFeatureManagerNeedsUnlockCode(this);
        }
    }

    @Override
    public void onCheckPrivilegesOperationFailed(CheckPrivilegesOperation sender) {
        Log.d(LOGTAG, "CheckPrivileges operation failed");
    }

    public void registerDevice() {
        String urlString = getServiceURLString(R.string.RegisterDevice_URLString);
        // The token is fetched before the email check, so even a skipped registration creates and
        // stores a token.
        String deviceId = getDeviceToken();
        String deviceName = getDeviceName();
        String emailAddress = getUserEmailAddress();

        if ((emailAddress == null) || (emailAddress.length() == 0)) {
            Log.d(LOGTAG, "Won't register device: email address not set");
            return;
        }

        RegisterDeviceOperation registerOperation =
              new RegisterDeviceOperation(urlString, deviceId, deviceName, emailAddress);
        registerOperation.setListener(this);
        registerOperation.start();
    }

    @Override
    public void onRegisterDeviceOperationReturnedResponse(RegisterDeviceOperation sender,
            RegisterDeviceOperation.Response response) {
        Log.d(LOGTAG, "RegisterDevice operation returned response");

        if (!response.isSuccessful()) {
            Log.d(LOGTAG, "RegisterDevice response not successful");
            return;
        }

        // Ignores responses whose token or email no longer match the stored values, such as one
        // for an address changed while the request was in flight.
        if (!response.getDeviceId().equals(getDeviceToken()) ||
            !response.getEmailAddress().equals(getUserEmailAddress())) {
            Log.d(LOGTAG, "RegisteredDevice response does not match current credentials");
            return;
        }

        String userId = response.getUserId();
        if ((userId != null) && (userId.length() > 0)) {
            Log.d(LOGTAG, "Registered device to " + "user " + userId);
            setUserId(userId);
        } else {
            Log.d(LOGTAG, "Empty userId in RegisterDevice response");
        }
    }

    @Override
    public void onRegisterDeviceOperationFailed(RegisterDeviceOperation sender) {
        Log.d(LOGTAG, "RegisterDevice operation failed");
    }

    public void deregisterDevice() {
        // Token, name and email are read before the stored values are cleared, so the request
        // still names the old registration.
        String urlString = getServiceURLString(R.string.DeregisterDevice_URLString);
        String deviceId = getDeviceToken();
        String deviceName = getDeviceName();
        String emailAddress = getUserEmailAddress();

        if ((emailAddress == null) || (emailAddress.length() == 0)) {
            Log.d(LOGTAG, "Won't deregister device: email address not set");
            return;
        }

        // Local state is cleared before the request is sent, whatever the server later answers;
        // the deregister callbacks only log. Clearing the email first means no registration is
        // triggered, and the hash and code setters notify the listener if their values change.
        setUserEmailAddress("");
        setUserId("");
        setUnlockCodeHash("");
        setUserUnlockCode("");

        DeregisterDeviceOperation deregisterOperation =
              new DeregisterDeviceOperation(urlString, deviceId, deviceName, emailAddress);
        deregisterOperation.setListener(this);
        deregisterOperation.start();
    }

    @Override
    public void onDeregisterDeviceOperationReturnedResponse(DeregisterDeviceOperation sender,
            DeregisterDeviceOperation.Response response) {
        Log.d(LOGTAG, "DeregisterDevice operation returned response");
    }

    @Override
    public void onDeregisterDeviceOperationFailed(DeregisterDeviceOperation sender) {
        Log.d(LOGTAG, "DeregisterDevice operation failed");
    }
}
