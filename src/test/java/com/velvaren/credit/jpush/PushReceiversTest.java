package com.velvaren.credit.jpush;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.activity.CMainActivity;
import com.velvaren.credit.activity.CMessageRemindActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JPush hands its intents to the receivers the manifest registers for them (the jpush MyReceiver
 * for notifications, the root one for custom messages); here they are sent the way JPush sends them,
 * through the application, to whatever the manifest's intent filters name, and on to the receivers that
 * the main screen's [My] tab registered.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    @Test
    public void pushIntentsLightTheDotOpenTheMessagesAndTheCustomMessageScreen() throws Exception {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // no update waiting, so only a message lights the dots
        new SharePreferenceUtil(app, "CreditLocalCache").setNewVersion(
                app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.tab_rb_my).performClick();
        View tabDot = main.findViewById(R.id.tab).findViewById(R.id.tv_new_info_img);
        View myDot = main.cMyFragment.getView().findViewById(R.id.tv_new_info_img);
        assertEquals(View.GONE, tabDot.getVisibility());
        shadowApp.clearNextStartedActivities();

        // a connection change is only logged
        app.sendBroadcast(push("cn.jpush.android.intent.CONNECTION").putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        ShadowLooper.idleMainLooper();
        assertNull(shadowApp.getNextStartedActivity());

        app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.NOTIFICATION_ID", 42));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, tabDot.getVisibility());
        assertEquals(View.VISIBLE, myDot.getVisibility());
        assertNull(shadowApp.getNextStartedActivity());

        app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", "{\"id\":\"7\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, tabDot.getVisibility());
        assertEquals(View.GONE, myDot.getVisibility());
        assertFalse(new SharePreferenceUtil(app, "CreditLocalCache").getIsShowImg());
        // one receiver opens the message list, once, from outside an activity, with the push's extras
        Intent opened = shadowApp.getNextStartedActivity();
        assertEquals(CMessageRemindActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("{\"id\":\"7\"}", opened.getStringExtra("cn.jpush.android.EXTRA"));
        Robolectric.buildActivity(CMessageRemindActivity.class, opened).setup();
        assertNull(shadowApp.getNextStartedActivity());

        app.sendBroadcast(push("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", "额度已提升"));
        ShadowLooper.idleMainLooper();
        Intent custom = shadowApp.getNextStartedActivity();
        assertEquals("com.example.mpchartlib.MainActivity", custom.getComponent().getClassName());
        assertEquals("额度已提升", custom.getStringExtra("key_message"));
        assertNull(shadowApp.getNextStartedActivity());
        Robolectric.buildActivity(com.example.mpchartlib.MainActivity.class, custom).setup();
    }

    /** An intent as JPush broadcasts it: its action, the app's package as category. */
    private static Intent push(String action) {
        return new Intent(action).addCategory("com.velvaren.credit");
    }
}
