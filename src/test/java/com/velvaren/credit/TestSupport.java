package com.velvaren.credit;

import android.os.Looper;

import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.constant.AppConfig;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in backend in-process and waits on the main looper for what the app delivers there. */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /** The stand-in backend on a free port, with AppConfig.baseurl pointing at it. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        AppConfig.baseurl = server.baseUrl();
        return server;
    }

    /**
     * A user of the stand-in with an open session, stored the way the app's login stores it, for tests
     * that start behind the login (the login itself has its own test). Use a new mobile per test.
     */
    public static State.User loggedIn(String mobile) throws Exception {
        StubServer s = server();
        State.User u = s.state.newUser(mobile, "abc12345");
        String tempPass = s.state.openSession(u, "127.0.0.1");
        SharePreferenceUtil sp = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "CreditLocalCache");
        sp.setUserId(String.valueOf(u.id));
        sp.setTempPasswd(tempPass);
        sp.setName(mobile);
        sp.setPhoneNumber(mobile);
        return u;
    }

    /** The longest that one turn of waitFor kept the main thread, in ms: a screen that sleeps on it shows here. */
    public static long longestTurnMillis;

    /** Runs the main looper until the condition holds; false when the deadline passes first. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            turn();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        turn();
        return condition.call();
    }

    /** Runs what is due on the main looper, its clock moved on 10 ms so that posts delayed by a screen come due. */
    private static void turn() {
        long start = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        longestTurnMillis = Math.max(longestTurnMillis, (System.nanoTime() - start) / 1000000);
    }
}
