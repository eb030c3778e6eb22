package com.velvaren.credit;

import android.os.Looper;

import com.velvaren.credit.constant.AppConfig;

import java.util.concurrent.Callable;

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

    /** Runs the main looper until the condition holds; false when the deadline passes first. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }
}
