package com.velvaren.credit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.velvaren.credit.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The steps the verification-centre tests share: opening screens as the app opens them, picking, waiting. */
final class VerifySteps {
    private VerifySteps() {
    }

    /** A logged-in user who has filled in the personal information before. */
    static State.User withBasicInfo(String mobile) throws Exception {
        return fillBasicInfo(TestSupport.loggedIn(mobile));
    }

    static State.User fillBasicInfo(State.User u) throws Exception {
        StubServer s = TestSupport.server();
        State.BasicInfo b = new State.BasicInfo();
        b.Id = u.id;
        b.RealityName = "张三";
        b.IdCard = "110105198507010013";
        b.Quota = 3000;
        b.UserId = u.id;
        u.basic = b;
        s.state.setAuth(u, "Basic", 1);
        return u;
    }

    /** My Quota as [My] opens it, once its three requests (user, basic info, statuses) have answered. */
    static CMyQuotaActivity quota() throws Exception {
        final CMyQuotaActivity q = Robolectric.buildActivity(CMyQuotaActivity.class).setup().get();
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(q, "userInfo") != null && ReflectionHelpers.getField(q, "userBasicInfo") != null
                        && ReflectionHelpers.getField(q, "vertifyStatus") != null;
            }
        }, 10000));
        return q;
    }

    /** The screen the activity started last, opened with the intent it was given. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        lastIntent = next;
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps a row of My Quota and opens the screen it starts (lastIntent then holds the request). */
    static <T extends Activity> T row(CMyQuotaActivity quota, int row, Class<T> screen) {
        click(quota, row);
        return follow(quota, screen);
    }

    /** Hands the screen's result back to My Quota, whose status view then shows the check done. */
    static void doneOnQuota(CMyQuotaActivity quota, Intent request, Activity screen, int status) throws Exception {
        handBack(quota, request, screen);
        shows(quota, status, "已认证");
    }

    /** The intent follow() opened its screen with, to hand a result back to the caller. */
    static Intent lastIntent;

    /** Hands the callee's result back to the caller that started it (the intent follow() used). */
    static void handBack(Activity caller, Intent request, Activity callee) {
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the item with this text in the dialog shown last (an ActionSheetDialog or a DataPickerDialog). */
    static void pick(String item) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", d != null && d.isShowing());
        assertTrue("no item " + item, tap(d.getWindow().getDecorView(), item));
    }

    private static boolean tap(View v, String item) {
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; i < list.getCount(); i++) {
                if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    return list.performItemClick(list.getChildAt(i), i, i);
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), item)) {
                    return true;
                }
            }
        } else if (v instanceof TextView && item.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        return false;
    }

    /** Waits (up to 10 s) until the toast with this text shows. */
    static void toast(final String text) throws Exception {
        assertTrue("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast(),
                TestSupport.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return ShadowToast.showedToast(text);
                    }
                }, 10000));
    }

    /** Waits (up to 10 s) until the screen has finished. */
    static void finished(final Activity a) throws Exception {
        assertTrue(a.getClass().getSimpleName() + " did not finish, last toast: " + ShadowToast.getTextOfLatestToast(),
                TestSupport.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return a.isFinishing();
                    }
                }, 10000));
    }

    /** Waits (up to 10 s) until the view shows this text. */
    static void shows(final Activity a, final int id, final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(a, id));
            }
        }, 10000);
        assertEquals(text, text(a, id));
    }

    /** Waits (up to 10 s) until the activity starts another screen, and returns its intent without taking it. */
    static Intent started(final Activity a) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        }, 10000);
        Intent next = shadowOf(a).peekNextStartedActivity();
        assertNotNull(a.getClass().getSimpleName() + " started nothing, last toast: " + ShadowToast.getTextOfLatestToast(), next);
        return next;
    }

    /**
     * The phone's contacts as the contacts app keeps them: by id (name, number), queried as PerfectActivity
     * queries them. Register with Robolectric.buildContentProvider(PhoneData.class).create("com.android.contacts").
     */
    public static class PhoneData extends ContentProvider {
        static final Map<String, String[]> CONTACTS = new HashMap<String, String[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().startsWith("/contacts/")) {
                String id = uri.getLastPathSegment();
                MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name"});
                c.addRow(new Object[] {id, CONTACTS.get(id)[0]});
                return c;
            }
            String id = selection.substring(selection.indexOf('=') + 1);
            MatrixCursor c = new MatrixCursor(new String[] {"contact_id", "data1"});
            c.addRow(new Object[] {id, CONTACTS.get(id)[1]});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
