package com.velvaren.credit.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Which digits SmsObserver hands on from the newest SMS when the SMS store changes. */
@RunWith(RobolectricTestRunner.class)
public class SmsObserverTest {

    /** The phone's SMS store: newest message first. */
    public static class SmsStore extends ContentProvider {
        static final List<Object[]> inbox = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "address", "body", "date"});
            for (Object[] row : inbox) {
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    @Test
    public void theCodeIsTheFirstFourToSixDigitRunNotPartOfALongerNumber() {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        final List<Object> codes = new ArrayList<Object>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what + ":" + msg.obj);
            }
        };
        Uri sms = Uri.parse("content://sms");
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(sms, true,
                new SmsObserver(RuntimeEnvironment.getApplication(), handler));

        arrive(1, "【示例借款】订单20170618001已受理，验证码5821，10分钟内有效，客服4008123456");
        // a message with no code, and the same message announced again: nothing new
        arrive(2, "您的借款已到账，请注意查收");
        arrive(3, "您的验证码是482913，10分钟内有效，请勿泄露给他人。");
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(sms, null);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.<Object>asList("1:5821", "1:482913"), codes);
    }

    private static void arrive(long id, String body) {
        SmsStore.inbox.add(0, new Object[] {id, "1069000000", body, System.currentTimeMillis()});
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        ShadowLooper.idleMainLooper();
    }
}
