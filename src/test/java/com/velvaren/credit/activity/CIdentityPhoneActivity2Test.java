package com.velvaren.credit.activity;

import android.widget.EditText;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Submitting the operator's SMS code (type 8) of the older phone check. */
@RunWith(RobolectricTestRunner.class)
public class CIdentityPhoneActivity2Test {

    @Test
    public void theCodeFromTheSmsVerifiesTheOperatorAndAnEmptyOneIsRefused() throws Exception {
        final State.User u = TestSupport.loggedIn("13912010002");
        final CIdentityPhoneActivity2 activity = Robolectric.buildActivity(CIdentityPhoneActivity2.class).setup().get();
        EditText code = (EditText) activity.findViewById(R.id.et_service_code);

        code.setText("  ");
        activity.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }, 2000);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        code.setText("482913");
        activity.findViewById(R.id.tv_submit).performClick();
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        }, 10000));
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(1, u.auth("MobilReport"));
    }
}
