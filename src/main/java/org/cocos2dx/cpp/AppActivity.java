package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;

import jp.co.gu3.Ggx;

/**
 * The launcher activity. The game's native code, not this activity, calls PaymentKit.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Ggx.setCurrentActivity(this);
        KonectNotificationsAPI.initialize(this, new NotificationsCallback());
    }
}
