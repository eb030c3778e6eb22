/*
 * Covers the launch chain with Robolectric and the stub server. The splash opens the advert
 * screen, whose 2000 ms timer opens the guide on the first run and the main screen afterwards;
 * skipping the guide records that it was shown. leave polls until a screen has been started and
 * returns its intent, and afterAdvert builds the advert from that intent and advances the looper
 * past its timer. Another test points the base url at a silent local socket to check the fallback.
 * offered raises the update panel by setting SysApi.latestVersion, which the @After method clears
 * again.
 */
package com.velvaren.credit.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.constant.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.SysApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch: splash, advert, the first-run guide; and the update offer at launch. */
@RunWith(RobolectricTestRunner.class)
public class CSplashActivityTest {

    @After
    public void noNewerVersion() {
        // Runs after every test: offered sets 9.9.9, and keeping it would make later splashes show
        // the update panel.
        SysApi.latestVersion = null;
    }

    /** Starts the launcher and waits for the screen it opens; returns that screen's intent. */
    private static Intent leave(final Activity from, long millis) throws Exception {
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so the getNextStartedActivity after the wait
                // returns it.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        }, millis));
        return shadowOf(from).getNextStartedActivity();
    }

    /** The advert's timer runs out; returns the class of the screen it opens. */
    private static String afterAdvert(Intent toAdvert) {
        Activity advert = Robolectric.buildActivity(CAdvertisingActivity.class, toAdvert).setup().get();
        // Advances the paused main looper by 2000 ms so the advert's timer fires without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(advert).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theGuideIsShownOnTheFirstStartOnly() throws Exception {
        TestSupport.server();
        Intent toAdvert = leave(Robolectric.buildActivity(CSplashActivity.class).setup().get(), 10000);
        assertEquals(CAdvertisingActivity.class.getName(), toAdvert.getComponent().getClassName());
        // Defaults to false, so a missing extra fails this first-start check.
        assertTrue(toAdvert.getBooleanExtra("isFirst", false));
        assertEquals(CGuideActivity.class.getName(), afterAdvert(toAdvert));

        Activity guide = Robolectric.buildActivity(CGuideActivity.class).setup().get();
        guide.findViewById(R.id.tv_guide_skip).performClick();
        assertEquals(CMainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The skip must persist the guide as seen in the "CreditLocalCache" preferences; the next
        // splash is then expected to pass isFirst as false.
        assertFalse(new SharePreferenceUtil(guide, "CreditLocalCache").getIsShowGuide());

        // the next start goes from the advert to the main screen
        Intent again = leave(Robolectric.buildActivity(CSplashActivity.class).setup().get(), 10000);
        // Defaults to true here, so a missing extra fails the check.
        assertFalse(again.getBooleanExtra("isFirst", true));
        assertEquals(CMainActivity.class.getName(), afterAdvert(again));
    }

    @Test
    public void aReplyAfterTheFallbackHasLeftDoesNotOpenTheNextScreenAgain() throws Exception {
        String baseurl = AppConfig.baseurl;
        // Port 0 picks a free port on loopback. The socket accepts connections but answers only
        // when the test writes, and the 10 s accept timeout stops the test from hanging if no call
        // arrives.
        ServerSocket slow = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        slow.setSoTimeout(10000);
        // The old base url is restored in finally so the remaining tests reach the stub server
        // again.
        AppConfig.baseurl = "http://127.0.0.1:" + slow.getLocalPort() + "/";
        try {
            final CSplashActivity splash = Robolectric.buildActivity(CSplashActivity.class).setup().get();
            // the start page and the version are asked for; neither answers within the second
            Socket[] calls = {slow.accept(), slow.accept()};
            // One second of looper time with no replies is enough for the fallback to open the
            // advert.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(CAdvertisingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            for (Socket call : calls) {
                OutputStream out = call.getOutputStream();
                // Late empty 500 replies; the waitFor below must run out after 1.5 s and return
                // false, because no second screen may be started.
                out.write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
                out.flush();
            }
            assertFalse(TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(splash).peekNextStartedActivity() != null;
                }
            }, 1500));
        } finally {
            slow.close();
            AppConfig.baseurl = baseurl;
        }
    }

    @Test
    public void skippingTheAdvertGoesToTheMainScreenEvenOnTheFirstStart() throws Exception {
        Activity advert = Robolectric.buildActivity(CAdvertisingActivity.class,
                new Intent().putExtra("isFirst", true).putExtra("imgurl", "")).setup().get();
        advert.findViewById(R.id.tv_jump_over).performClick();
        assertEquals(CMainActivity.class.getName(), shadowOf(advert).getNextStartedActivity().getComponent().getClassName());
        // the advert's own timer no longer opens the guide
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(advert).getNextStartedActivity());
    }

    /** The splash with the stand-in offering another version: the update panel stays until the user picks. */
    private static CSplashActivity offered() throws Exception {
        TestSupport.server();
        // With a newer version on the server, the panel is polled for up to 10 s.
        SysApi.latestVersion = "9.9.9";
        final CSplashActivity splash = Robolectric.buildActivity(CSplashActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.findViewById(R.id.rlsp_update_version).getVisibility() == View.VISIBLE;
            }
        }, 10000));
        assertEquals("V9.9.9", ((TextView) splash.findViewById(R.id.tv_new_version)).getText().toString());
        assertEquals("修复已知问题", ((TextView) splash.findViewById(R.id.update_content)).getText().toString().trim());
        // Nothing is started during 3 s of looper time while the panel shows, so the fallback is
        // held until the user chooses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull("the fallback timer is off while the panel shows", shadowOf(splash).getNextStartedActivity());
        return splash;
    }

    @Test
    public void cancellingTheUpdateGoesOnToTheAdvert() throws Exception {
        CSplashActivity splash = offered();
        // Cancelling hides the panel and resumes the start; leave allows 1 s for the advert to
        // open.
        splash.findViewById(R.id.cancle_update).performClick();
        assertEquals(View.GONE, splash.findViewById(R.id.rlsp_update_version).getVisibility());
        assertEquals(CAdvertisingActivity.class.getName(), leave(splash, 1000).getComponent().getClassName());
    }

    @Test
    public void refusingTheStorageEndsTheDownloadAndTheOfferStays() throws Exception {
        CSplashActivity splash = offered();
        splash.findViewById(R.id.go_update).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        // Without the storage permission, the progress dialog must close within 5 s.
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        }, 5000));
        // the storage is asked for, and the start waits on the offer
        assertEquals(View.VISIBLE, splash.findViewById(R.id.rlsp_update_version).getVisibility());
        // Exactly one start is queued, the system permission request, and nothing follows it, so
        // the launch stays on the offer.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theDownloadedFileFailsTheAppsCheckAndTheStartGoesOn() throws Exception {
        CSplashActivity splash = offered();
        // the user accepts the storage request; the device's storage is mounted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        splash.findViewById(R.id.go_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());

        // the stand-in's file is downloaded in full, then turned down (not this app's package): no installer,
        // the start goes on
        assertEquals(CAdvertisingActivity.class.getName(), leave(splash, 10000).getComponent().getClassName());
        // Progress 100 and a 4096-byte file under dfcy/ show that the whole package was written
        // before it was turned down.
        assertEquals(100, ((ProgressDialog) dialog).getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "dfcy/dfcy.apk");
        assertEquals(4096, apk.length());
    }
}
