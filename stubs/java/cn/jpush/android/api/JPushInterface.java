/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api), which no registry here serves. There is
 * no push service here: init and the lifecycle calls only record their state, and setAlias keeps
 * the alias and answers its callback with success (code 0) on the main thread, as the service
 * would once registered. The broadcast actions and extras are the strings the app's receivers
 * and manifest use, so a test can send the receivers a push.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static boolean sInitialized;
    private static boolean sDebugMode;
    private static boolean sResumed;
    private static String sAlias;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    /** Starts push for the application (here: marks it started). */
    public static void init(Context context) {
        sInitialized = true;
    }

    /** Called from every screen's onResume (usage statistics in the real service). */
    public static void onResume(Context context) {
        sResumed = true;
    }

    /** Called from every screen's onPause. */
    public static void onPause(Context context) {
        sResumed = false;
    }

    /** Binds this device to an alias (the app passes the user id) and reports the result. */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        sAlias = alias;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, null);
                }
            });
        }
    }
}
