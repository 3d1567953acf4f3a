/*
 * Posts deviceId, deviceName and emailAddress as form fields and hands the listener a Response
 * read from the JSON answer, or calls the failure callback when there is no JSON object. The
 * listener must be set before the answer arrives, as neither callback checks it for null.
 */
package com.dorrario.android.atmsapp.deviceusermanagement;

import org.json.JSONObject;

/**
 * Registers this device for the user with the given e-mail address; the server answers with the
 * user's id.
 */
public class RegisterDeviceOperation extends DeviceUserManagementOperation {

    public interface Listener {
        void onRegisterDeviceOperationReturnedResponse(RegisterDeviceOperation sender, Response response);
        void onRegisterDeviceOperationFailed(RegisterDeviceOperation sender);
    }

    public static class Response {
        private final boolean successful;
        private final String deviceId;
        private final String emailAddress;
        private final String userId;

        Response(JSONObject json) {
            // optBoolean yields false when "success" is missing or not a boolean; the string
            // "true" in any case also counts, so {"success":"TRUE"} is successful.
            successful = json.optBoolean("success");
            deviceId = json.optString("deviceId", null);
            emailAddress = json.optString("emailAddress", null);
            userId = json.optString("userId", null);
        }

        /**
         * A returned response may still be unsuccessful, because the response callback runs for
         * any JSON object; check this flag.
         */
        public boolean isSuccessful() {
            return successful;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public String getUserId() {
            return userId;
        }
    }

    private Listener listener;

    public RegisterDeviceOperation(String urlString, String deviceId, String deviceName, String emailAddress) {
        super(urlString, "deviceId", deviceId, "deviceName", deviceName, "emailAddress", emailAddress);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    void onResponse(JSONObject json) {
        listener.onRegisterDeviceOperationReturnedResponse(this, new Response(json));
    }

    @Override
    void onFailed() {
        listener.onRegisterDeviceOperationFailed(this);
    }
}
