package com.unicon_ltd.konect.sdk;

import org.json.JSONObject;

/**
 * Stand-in for the notification SDK's callback interface: the calls the SDK makes to the app.
 */
public interface IKonectNotificationsCallback {
    void onReady();

    void onNotification(String id, String message, JSONObject extra, boolean isRemoteNotification, boolean isBackground);

    void onLaunchFromNotification(String id, String message, JSONObject extra);

    void onLaunchFromMessage(String id, String message, JSONObject extra);

    void onUpdateMessages();
}
