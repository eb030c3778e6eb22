package com.velvaren.credit.service;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.velvaren.credit.login.AccountSteps.sms;
import static com.velvaren.credit.login.AccountSteps.smsInbox;
import static org.junit.Assert.assertEquals;

/** Which digits SmsObserver hands on from the newest SMS when the SMS store changes. */
@RunWith(RobolectricTestRunner.class)
public class SmsObserverTest {

    @Test
    public void theCodeIsTheFirstFourToSixDigitRunNotPartOfALongerNumber() {
        smsInbox();
        final List<Object> codes = new ArrayList<Object>();
        // The handler is tied to the main looper, so its messages are delivered only when
        // ShadowLooper.idleMainLooper drains that looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what + ":" + msg.obj);
            }
        };
        Uri store = Uri.parse("content://sms");
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(store, true,
                new SmsObserver(RuntimeEnvironment.getApplication(), handler));

        // The order number and the hotline number are longer runs of digits, so 5821 is the code
        // taken from this message.
        sms("【示例借款】订单20170618001已受理，验证码5821，10分钟内有效，客服4008123456");
        // a message with no code, and the same message announced again: nothing new
        sms("您的借款已到账，请注意查收");
        sms("您的验证码是482913，10分钟内有效，请勿泄露给他人。");
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(store, null);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.<Object>asList("1:5821", "1:482913"), codes);
    }
}
