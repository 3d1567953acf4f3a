/*
 * Posts deviceId, deviceName and emailAddress as form fields; any JSON object answer counts as
 * success and reaches the listener as an empty Response, while anything else calls the failure
 * callback.
 */
package com.dorrario.android.atmsapp.deviceusermanagement;

import org.json.JSONObject;

/**
 * Removes this device from the user with the given e-mail address.
 */
public class DeregisterDeviceOperation extends DeviceUserManagementOperation {

    public interface Listener {
        void onDeregisterDeviceOperationReturnedResponse(DeregisterDeviceOperation sender, Response response);
        void onDeregisterDeviceOperationFailed(DeregisterDeviceOperation sender);
    }

    /** Nothing of the answer is read. */
    public static class Response {
    }

    private Listener listener;

    public DeregisterDeviceOperation(String urlString, String deviceId, String deviceName, String emailAddress) {
        super(urlString, "deviceId", deviceId, "deviceName", deviceName, "emailAddress", emailAddress);
    }

    /**
     * Must be called before the answer arrives, since both callbacks call the listener without a
     * null check.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    void onResponse(JSONObject json) {
        listener.onDeregisterDeviceOperationReturnedResponse(this, new Response());
    }

    @Override
    void onFailed() {
        listener.onDeregisterDeviceOperationFailed(this);
    }
}
