/*
 * Receives the konect SDK's notification events and only writes a debug log line for each one,
 * under the tag "kira notification" except for one line. It keeps no state and returns nothing to
 * the SDK, so events can arrive in any order without effect.
 */
package org.cocos2dx.cpp;

import android.util.Log;

import com.unicon_ltd.konect.sdk.IKonectNotificationsCallback;

import org.json.JSONObject;

/**
 * お知らせを受け取ったときにコールバックされるクラス
 */
public class NotificationsCallback implements IKonectNotificationsCallback {
    @Override
    public void onReady() {
        //SDKの初期化・ユーザー登録完了後に呼ばれます
        Log.d("kira notification", "SDK初期化・ユーザー登録処理が完了");
    }

    /**
     * String concatenation prints a null id, message or extra as the text "null" rather than
     * throwing.
     */
    @Override
    public void onNotification(String id, String message, JSONObject extra, boolean isRemoteNotification, boolean isBackground) {
        //通知を受け取ったときに呼ばれます
        Log.d("kira notification", "通知を受信しました "
                + "id=" + id
                + ", message=" + message
                + ", extra=" + extra
                + ", isRemoteNotification=" + isRemoteNotification
                + ", isBackground=" + isBackground
        );
    }

    @Override
    public void onLaunchFromNotification(String id, String message, JSONObject extra) {
        //プッシュ通知から起動したときに呼ばれます
        Log.d("kira notification", "プッシュ通知から起動しました");
        // Calling toString on a null extra would throw a NullPointerException, so the extra line
        // is only logged when present.
        if (extra != null) {
            Log.d("kira notification", "extra = " + extra.toString());
        }
    }

    @Override
    public void onLaunchFromMessage(String id, String message, JSONObject extra) {
        //お知らせから起動したときに呼ばれます
        Log.d("kira notification", "お知らせから起動しました");
        if (extra != null) {
            // This line logs under the tag "NotificationCallback", so a logcat filter on "kira
            // notification" will not show it.
            Log.d("NotificationCallback", "extra = " + extra.toString());
        }
    }

    @Override
    public void onUpdateMessages() {
        //お知らせ一覧が更新されたときに呼ばれます
        Log.d("kira notification", "お知らせ一覧が更新されました");
    }
}
