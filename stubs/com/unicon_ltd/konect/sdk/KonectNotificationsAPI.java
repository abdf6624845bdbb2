package com.unicon_ltd.konect.sdk;

import android.content.Context;

/**
 * Stand-in for the notification SDK's entry point: registers the app's callback, which then
 * receives every notification, and calls its onReady once registration is done.
 */
public class KonectNotificationsAPI {
    public static IKonectNotificationsCallback callback = null;

    public static void initialize(Context context, IKonectNotificationsCallback notificationsCallback) {
        callback = notificationsCallback;
        callback.onReady();
    }
}
