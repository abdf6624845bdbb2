package com.unicon_ltd.konect.sdk;

import android.content.Context;

/**
 * Stand-in for the notification SDK's entry point: keeps the app's callback and calls its onReady.
 */
public class KonectNotificationsAPI {
    public static IKonectNotificationsCallback callback = null;

    public static void initialize(Context context, IKonectNotificationsCallback notificationsCallback) {
        callback = notificationsCallback;
        callback.onReady();
    }
}
