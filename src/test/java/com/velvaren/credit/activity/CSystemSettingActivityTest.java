/*
 * Tests the settings screen: the push switch, the cache size and its confirmed clearing, and the
 * manual version check with its download. The push switch's state comes from the server and is
 * sent back when the screen is left. The push test opens the screen twice for one user, turning
 * the switch off and then on, and checks the stub user's notifyOff after each exit. It then
 * expires the session so the server's message is toasted. The update test enters from the main
 * screen's [My] tab so the tab-bar dot can be checked, sets SysApi.latestVersion inside
 * try/finally, and walks through a refused permission and then a granted download.
 */
package com.velvaren.credit.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.view.SlidButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.SysApi;

import static com.velvaren.credit.login.AccountSteps.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen ([My] → 系统设置): the push switch, clearing the cache, the manual update check. */
@RunWith(RobolectricTestRunner.class)
public class CSystemSettingActivityTest {

    /** The switch follows api/user/GetNotifies and is sent to api/user/ConfigNotify on leaving. */
    @Test
    public void pushSwitchIsSavedOnLeavingAndShownOnTheNextVisit() throws Exception {
        final State.User u = TestSupport.loggedIn("13962550002");
        final CSystemSettingActivity a = Robolectric.buildActivity(CSystemSettingActivity.class, new Intent()).setup().get();
        final SlidButton push = (SlidButton) a.findViewById(R.id.message_push_switch);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_message_push).getVisibility());
        // The switch starts checked for this user.
        assertTrue(push.isCheck());
        // The switch is toggled by the touch events from tap, and the toast confirms it turned
        // off.
        tap(push);
        assertEquals("消息提醒推送设置关闭了", ShadowToast.getTextOfLatestToast());
        // Leaving by the back icon finishes the screen. The setting reaches the server afterwards,
        // so notifyOff is polled for up to 5 s until it contains "7".
        a.findViewById(R.id.left_icon).performClick();
        assertTrue(a.isFinishing());
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return u.notifyOff.contains("7");
            }
        }, 5000));

        final CSystemSettingActivity again = Robolectric.buildActivity(CSystemSettingActivity.class, new Intent()).setup().get();
        final SlidButton push2 = (SlidButton) again.findViewById(R.id.message_push_switch);
        // The second visit loads the state from the server, so the switch is polled until it is
        // unchecked.
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !push2.isCheck();
            }
        }, 5000));
        tap(push2);
        assertEquals("消息提醒推送设置打开了", ShadowToast.getTextOfLatestToast());
        // The hardware back key is the other way out and also sends the setting; notifyOff must
        // end up empty.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return u.notifyOff.isEmpty();
            }
        }, 5000));

        // a session that ended meanwhile: the server's message is shown
        TestSupport.server().state.expireSession("13962550002");
        Robolectric.buildActivity(CSystemSettingActivity.class, new Intent()).setup();
        untilToast("登录已失效，请重新登录");
    }

    /** The size of the caches, the question, cancel keeps them, confirm empties them and the size is shown again. */
    @Test
    public void clearCacheAsksThenEmptiesTheCacheAndShowsTheNewSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getCacheDir(), "img/head.jpg");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        // 1536 KiB is 1.5 x 1024 KiB and is shown as "1.50MB": the size uses base 1024 with two
        // decimals.
        out.write(new byte[1536 * 1024]);
        out.close();

        CSystemSettingActivity a = Robolectric.buildActivity(CSystemSettingActivity.class, new Intent()).setup().get();
        TextView size = (TextView) a.findViewById(R.id.tv_cache_num);
        assertEquals("1.50MB", size.getText().toString());
        // logged out: no push row
        assertEquals(View.GONE, a.findViewById(R.id.rl_message_push).getVisibility());

        a.findViewById(R.id.rl_clear_cache).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定要清除缓存吗？", ((TextView) ask.findViewById(R.id.tv_login_content)).getText().toString());
        // Cancelling closes the dialog but keeps both the file and the shown size.
        ask.findViewById(R.id.tv_login_cancel).performClick();
        assertFalse(ask.isShowing());
        assertTrue(cached.exists());
        assertEquals("1.50MB", size.getText().toString());

        a.findViewById(R.id.rl_clear_cache).performClick();
        ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tv_sure_action).performClick();
        assertFalse(ask.isShowing());
        assertFalse(cached.exists());
        // After clearing, the empty cache is shown as "0K".
        assertEquals("0K", size.getText().toString());
    }

    /**
     * From [My]: the same version is "已是最新版本"; a newer one shows the panel and the dot on
     * the tab bar; "update" asks for storage first, then downloads the package from the stand-in,
     * whose file is no package signed like this app, so the app deletes it and closes the panel.
     */
    @Test
    public void updateCheckOffersTheNewerVersionAndRejectsAPackageNotSignedLikeTheApp() throws Exception {
        TestSupport.server();
        final Application app = RuntimeEnvironment.getApplication();
        // The installed versionName is stored as the new version before the main screen opens, and
        // the first check below expects the up-to-date result.
        new SharePreferenceUtil(app, "CreditLocalCache").setNewVersion(
                app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.tab_rb_my).performClick();
        // Settings are opened from [My], and the intent the main screen started is used to build
        // the activity.
        main.cMyFragment.getView().findViewById(R.id.rl_my_setting).performClick();
        final CSystemSettingActivity a = Robolectric.buildActivity(CSystemSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View tabDot = main.findViewById(R.id.tab).findViewById(R.id.tv_new_info_img);
        final View panel = a.findViewById(R.id.rl_update_version);

        a.findViewById(R.id.version_detection).performClick();
        untilToast("已是最新版本");
        assertEquals("已是最新版本", ((TextView) a.findViewById(R.id.version_update)).getText().toString());
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, tabDot.getVisibility());

        try {
            // Reset in finally even if the panel never shows, so other tests see no newer version.
            SysApi.latestVersion = "9.9.9";
            a.findViewById(R.id.version_detection).performClick();
            assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return panel.getVisibility() == View.VISIBLE;
                }
            }, 5000));
        } finally {
            SysApi.latestVersion = null;
        }
        assertEquals("V9.9.9", ((TextView) a.findViewById(R.id.tv_new_version)).getText().toString());
        assertEquals("修复已知问题", ((TextView) a.findViewById(R.id.update_content)).getText().toString().trim());
        assertEquals(View.VISIBLE, tabDot.getVisibility());
        // The check button is not clickable while the panel shows; it becomes clickable again
        // after the download ends.
        assertFalse(a.findViewById(R.id.version_detection).isClickable());

        // no storage permission yet: it is asked for, and the progress goes away
        a.findViewById(R.id.go_update).performClick();
        // A one-element array lets the anonymous Callable read the dialog that the second tap
        // replaces.
        final ProgressDialog[] progress = {(ProgressDialog) ShadowDialog.getLatestDialog()};
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !progress[0].isShowing();
            }
        }, 5000));
        // Storage is requested through the activity, and the panel stays up for another try.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.VISIBLE, panel.getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.findViewById(R.id.go_update).performClick();
        progress[0] = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Allows up to 10 s for the download. The panel and the progress dialog must both be gone,
        // and progress 100 shows the whole file arrived before it was deleted.
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return panel.getVisibility() == View.GONE && !progress[0].isShowing();
            }
        }, 10000));
        assertEquals(100, progress[0].getProgress());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "dfcy/dfcy.apk").exists());
        // Afterwards the new-version marker is visible and the check can be tapped again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_version_img).getVisibility());
        assertTrue(a.findViewById(R.id.version_detection).isClickable());
    }

    /** A finger's tap on the switch. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events use down time t and the point (5,5), with the up 50 ms after the down, which
        // forms a tap inside the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
