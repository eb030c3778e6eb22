/*
 * Tests MyRequest sent through MyRequestQueue's queue against the test server. send() queues a GET
 * whose listeners store the body or the error in single-slot arrays. answered() polls those slots
 * until one is set or 10 s pass. One test checks that the parameters reached the server, and the
 * other that a failed connection reaches the error listener.
 */
package com.velvaren.credit.http;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.constant.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's one way to its backend: a GET whose params go in the query string, answered on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class MyRequestTest {
    /**
     * These are one-element arrays because the anonymous listeners cannot assign to captured
     * locals, but they can write into an array slot.
     */
    private final String[] body = new String[1];
    private final VolleyError[] error = new VolleyError[1];

    /**
     * A new MyRequestQueue is made on every call. The params map is handed to MyRequest, which the
     * class comment says puts them in the query string.
     */
    private void send(String path, Map<String, String> params) {
        new MyRequestQueue().getRequestQueue(0, RuntimeEnvironment.getApplication())
                .add(new MyRequest(Request.Method.GET, path, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        body[0] = response;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        error[0] = e;
                    }
                }, params));
    }

    /**
     * Either slot counts as an answer, so the caller must check which one was filled.
     */
    private boolean answered() throws Exception {
        return TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return body[0] != null || error[0] != null;
            }
        }, 10000);
    }

    @Test
    public void getCarriesItsParamsAndHandsTheBodyToTheListener() throws Exception {
        StubServer server = TestSupport.server();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", "13700000777");
        params.put("codeType", "1");
        send("api/user/getcode", params);

        assertTrue(answered());
        // The body is the failure message, so a mismatch shows what the server returned.
        assertTrue(body[0], body[0].contains("\"Result\":1"));
        // the server saw the mobile from the query string: it made a code for it
        assertNotNull(server.state.lastCode("13700000777"));
    }

    @Test
    public void unreachableBackendReachesTheErrorListener() throws Exception {
        TestSupport.server();
        String saved = AppConfig.baseurl;
        // The static base url is pointed at a local port where nothing is expected to listen, so
        // the request fails to connect. The test relies on the request reading the url after this
        // change.
        AppConfig.baseurl = "http://127.0.0.1:1/";
        try {
            send("api/sys/Version", new HashMap<String, String>());
            assertTrue(answered());
            assertNotNull(error[0]);
        } finally {
            // AppConfig.baseurl is static and shared by other tests, so it is restored in finally
            // even if an assertion fails.
            AppConfig.baseurl = saved;
        }
    }
}
