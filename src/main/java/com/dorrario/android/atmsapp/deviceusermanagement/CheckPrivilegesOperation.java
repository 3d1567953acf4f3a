/*
 * Posts the device ID and user ID as form fields through the base class, then turns a JSON answer
 * into a Response for the listener or reports failure. The listener must be set before the answer
 * arrives, because both callbacks use it without a null check.
 */
package com.dorrario.android.atmsapp.deviceusermanagement;

import org.json.JSONObject;

/**
 * Asks the server which privileges (an unlock code hash) the user of this device has.
 */
public class CheckPrivilegesOperation extends DeviceUserManagementOperation {

    public interface Listener {
        void onCheckPrivilegesOperationReturnedResponse(CheckPrivilegesOperation sender, Response response);
        void onCheckPrivilegesOperationFailed(CheckPrivilegesOperation sender);
    }

    public static class Response {
        private final String userId;
        private final String unlockCodeHash;

        Response(JSONObject json) {
            // optString with a null fallback gives null for a missing member and turns a
            // non-string value into text, so a userId of 42 becomes "42".
            userId = json.optString("userId", null);
            unlockCodeHash = json.optString("unlockCodeHash", null);
        }

        public String getUserId() {
            return userId;
        }

        /** Null when the answer has no unlockCodeHash member, "" when it is empty. */
        public String getUnlockCodeHash() {
            return unlockCodeHash;
        }
    }

    private Listener listener;

    public CheckPrivilegesOperation(String urlString, String deviceId, String userId) {
        super(urlString, "deviceId", deviceId, "userId", userId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    void onResponse(JSONObject json) {
        listener.onCheckPrivilegesOperationReturnedResponse(this, new Response(json));
    }

    @Override
    void onFailed() {
        listener.onCheckPrivilegesOperationFailed(this);
    }
}
