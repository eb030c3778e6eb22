package com.velvaren.credit.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole app, made on the application context so that no activity is
 * kept alive by it.
 */
public class MyRequestQueue {
    private static RequestQueue requestQueue;
    /** The application context the shared queue was made on. */
    private static Context queueContext;

    /**
     * Returns the shared queue, making it on first use. type is the request method the caller
     * will use (Request.Method.GET); every method goes through the same queue.
     */
    public RequestQueue getRequestQueue(int type, Context ctx) {
        Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        synchronized (MyRequestQueue.class) {
            // A new application object (a new process of the app, as under a test host) gets a
            // queue of its own.
            if (requestQueue == null || queueContext != appContext) {
                if (requestQueue != null) {
                    requestQueue.stop();
                }
                requestQueue = Volley.newRequestQueue(appContext);
                queueContext = appContext;
            }
            return requestQueue;
        }
    }
}
