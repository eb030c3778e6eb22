/*
 * Checks the operator code screen: a blank code is refused locally and the screen stays open,
 * while an accepted code finishes it with result code 3 and sets the user's MobilReport flag to 1.
 */
package com.velvaren.credit.activity;

import android.widget.EditText;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;

import static com.velvaren.credit.activity.VerifySteps.click;
import static com.velvaren.credit.activity.VerifySteps.finished;
import static com.velvaren.credit.activity.VerifySteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Submitting the operator's SMS code (type 8) of the older phone check. */
@RunWith(RobolectricTestRunner.class)
public class CIdentityPhoneActivity2Test {

    @Test
    public void theCodeFromTheSmsVerifiesTheOperatorAndAnEmptyOneIsRefused() throws Exception {
        final State.User u = TestSupport.loggedIn("13912010002");
        CIdentityPhoneActivity2 activity = Robolectric.buildActivity(CIdentityPhoneActivity2.class).setup().get();
        EditText code = (EditText) activity.findViewById(R.id.et_service_code);

        // Whitespace counts as empty, so this is refused before any request is sent.
        code.setText("  ");
        click(activity, R.id.tv_submit);
        toast("请输入验证码");
        assertFalse(activity.isFinishing());

        code.setText("482913");
        click(activity, R.id.tv_submit);
        finished(activity);
        assertEquals(3, shadowOf(activity).getResultCode());
        assertEquals(1, u.auth("MobilReport"));
    }
}
