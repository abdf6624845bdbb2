/*
 * Checks that starting AppActivity makes it Ggx's current activity and hands a
 * NotificationsCallback to the stub notification API. That stub's initialize calls onReady at
 * once. Each test then compares, in order, the messages NotificationsCallback logged under the tag
 * "kira notification".
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.unicon_ltd.konect.sdk.IKonectNotificationsCallback;
import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import jp.co.gu3.Ggx;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    static List<String> logs() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("kira notification")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void startSetsCurrentActivityAndRegistersNotificationsCallback() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, Ggx.getCurrentActivity());
        assertEquals(NotificationsCallback.class, KonectNotificationsAPI.callback.getClass());
        // This single line is the one logged by onReady, which the stub initialize calls during
        // onCreate.
        assertEquals(List.of("SDK初期化・ユーザー登録処理が完了"), logs());
    }

    @Test
    public void notificationsLogTheirLinesWithOrWithoutExtra() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        IKonectNotificationsCallback callback = KonectNotificationsAPI.callback;
        // Clearing drops the onReady line, so only the calls below are compared.
        ShadowLog.clear();
        callback.onNotification("1", "hi", null, true, false);
        callback.onLaunchFromNotification("2", "hi", new JSONObject("{\"a\":1}"));
        callback.onLaunchFromNotification("3", "hi", null);
        callback.onLaunchFromMessage("4", "hi", null);
        callback.onUpdateMessages();
        // onNotification logs all its arguments on one line, with a null extra printed as "null".
        // A launch with a non-null extra adds a second line holding its JSON, while a null extra
        // adds nothing.
        assertEquals(List.of(
                "通知を受信しました id=1, message=hi, extra=null, isRemoteNotification=true, isBackground=false",
                "プッシュ通知から起動しました",
                "extra = {\"a\":1}",
                "プッシュ通知から起動しました",
                "お知らせから起動しました",
                "お知らせ一覧が更新されました"), logs());
    }
}
