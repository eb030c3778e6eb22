/*
 * Checks that a custom push message handed to MyReceiver starts MainActivity with the message text
 * under "key_message". It also checks that the started screen sets up with an action bar and stays
 * open.
 */
package com.example.mpchartlib;

import android.app.Application;
import android.content.Intent;

import com.velvaren.credit.MyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The screen a custom push message opens (through the root MyReceiver). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void aCustomPushMessageOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        push.putExtra("cn.jpush.android.MESSAGE", "您的借款申请已审核通过");
        // The receiver is called directly, so the test does not depend on a broadcast being
        // delivered.
        new MyReceiver().onReceive(app, push);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("您的借款申请已审核通过", started.getStringExtra("key_message"));
        // Built from the captured intent, so MainActivity gets exactly the extras the receiver put
        // in.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.getSupportActionBar());
    }
}
