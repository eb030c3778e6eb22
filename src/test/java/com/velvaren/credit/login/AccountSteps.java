package com.velvaren.credit.login;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.http.MyRequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: the phone's SMS inbox, WeChat's host, the stored user, logging in. */
public final class AccountSteps {

    private AccountSteps() {
    }

    /** The phone's SMS store (authority "sms"): an insert notifies its watchers, as the system one does. */
    public static class SmsStore extends ContentProvider {
        private final List<Object[]> rows = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "address", "body", "date"});
            for (int i = rows.size() - 1; i >= 0; i--) {
                c.addRow(rows.get(i));
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            rows.add(new Object[] {rows.size() + 1, v.getAsString("address"), v.getAsString("body"),
                    System.currentTimeMillis()});
            Uri row = Uri.parse("content://sms/inbox/" + rows.size());
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Makes the phone's SMS store; call before the screen opens. */
    public static void smsInbox() {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
    }

    /** The stand-in's SMS with the code it sent to this phone arrives in the inbox. */
    public static void smsArrives(String mobile) throws Exception {
        sms("【信用】您的验证码是" + TestSupport.server().state.lastCode(mobile) + "，10分钟内有效，请勿泄露给他人。");
    }

    /** An SMS with this text arrives in the inbox. */
    public static void sms(String body) {
        ContentValues v = new ContentValues();
        v.put("address", "10690000");
        v.put("body", body);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Points WeChat's web API host at the stand-in for the app's request queue, as this machine's network would. */
    public static void weChatReachesStandIn() throws Exception {
        final String base = TestSupport.server().baseUrl();
        RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                return url.replace("https://api.weixin.qq.com/", base);
            }
        }));
        Field f = MyRequestQueue.class.getDeclaredField("requestQueue");
        f.setAccessible(true);
        if (f.get(null) != null) {
            ((RequestQueue) f.get(null)).stop();
        }
        f.set(null, queue);
        f = MyRequestQueue.class.getDeclaredField("queueContext");
        f.setAccessible(true);
        f.set(null, RuntimeEnvironment.getApplication());
    }

    public static SharePreferenceUtil sp() {
        return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "CreditLocalCache");
    }

    /** Waits until the condition holds, failing the test after 10 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        assertTrue("timed out", TestSupport.waitFor(condition, 10000));
    }

    /** Waits until the latest toast has this text, failing the test after 10 s. */
    public static void untilToast(final String text) throws Exception {
        assertTrue("toast " + text + ", got " + ShadowToast.getTextOfLatestToast(), TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
    }

    /** Waits until the app has stored a logged-in user. */
    public static void untilLoggedIn() throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"-1".equals(sp().getUserId());
            }
        });
    }

    /** Waits until the screen is closing. */
    public static void untilFinishing(final Activity a) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Sets a field's text. */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Clicks a view and runs what the click posted. */
    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in on the login screen with phone and password; returns the screen. */
    public static CLoginActivity logIn(String mobile, String password) throws Exception {
        CLoginActivity a = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        type(root, R.id.loginUserName, mobile);
        type(root, R.id.loginPassWord, password);
        click(root, R.id.loginBtn);
        return a;
    }
}
