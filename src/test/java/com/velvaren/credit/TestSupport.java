package com.velvaren.credit;

import android.os.Looper;

import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.constant.AppConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    private static ServerSocket proxy;
    /** Paths (such as "api/sys/notice") that the proxy answers with an HTTP 500. */
    public static final Set<String> failing = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** Paths that the proxy answers with this body in place of the stand-in's. */
    public static final Map<String, String> replies = new ConcurrentHashMap<String, String>();
    /** Paths whose calls the proxy holds until held is counted down. */
    public static final Set<String> holding = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    public static volatile CountDownLatch held = new CountDownLatch(0);
    /** The paths asked for through the proxy. */
    public static final Set<String> asked = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * Points the app at a local proxy of the stand-in, which fails, replaces or holds the calls listed above and
     * passes on the rest (the app's GET requests, which have no body); server() points it back at the stand-in.
     */
    public static synchronized void viaProxy() throws Exception {
        final int stub = server().port();
        if (proxy == null) {
            proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            final Socket call = proxy.accept();
                            new Thread() {
                                @Override
                                public void run() {
                                    relay(call, stub);
                                }
                            }.start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            };
            accept.setDaemon(true);
            accept.start();
        }
        failing.clear();
        replies.clear();
        holding.clear();
        asked.clear();
        AppConfig.baseurl = "http://127.0.0.1:" + proxy.getLocalPort() + "/";
    }

    private static void relay(Socket call, int stub) {
        try {
            InputStream in = call.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            String text = head.toString("ISO-8859-1");
            String path = text.substring(text.indexOf(' ') + 1).split("[ ?]")[0].replaceFirst("^/+", "");
            asked.add(path);
            if (holding.contains(path)) {
                held.await(10, TimeUnit.SECONDS);
            }
            OutputStream out = call.getOutputStream();
            String body = replies.get(path);
            if (body != null || failing.contains(path)) {
                byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
                out.write(((body == null ? "HTTP/1.1 500 Internal Server Error" : "HTTP/1.1 200 OK")
                        + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                out.write(bytes);
            } else {
                Socket s = new Socket("127.0.0.1", stub);
                s.getOutputStream().write(head.toByteArray());
                InputStream back = s.getInputStream();
                byte[] buffer = new byte[8192];
                for (int n = back.read(buffer); n >= 0; n = back.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                s.close();
            }
            out.flush();
        } catch (Exception e) {
            // the app went away
        } finally {
            try {
                call.close();
            } catch (IOException ignored) {
            }
        }
    }
}
