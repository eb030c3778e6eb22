/*
 * Opens the SMS-code screen for the JD path and checks both outcomes. A wrong code shows the
 * server's message, leaves the screen open and leaves the JdInfo flag at 0. An accepted code
 * finishes the screen with result code 6 and sets the flag to 1.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.widget.EditText;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.State;

import static com.velvaren.credit.activity.VerifySteps.click;
import static com.velvaren.credit.activity.VerifySteps.finished;
import static com.velvaren.credit.activity.VerifySteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Submitting the SMS code of a JD / Taobao / Alipay query (isFrom "Jd", "Tb", "Zfb"). */
@RunWith(RobolectricTestRunner.class)
public class CIdentifyCodeActivityTest {

    @Test
    public void aJdCodeVerifiesJdAndAMistypedOneShowsTheServersMessage() throws Exception {
        final State.User u = TestSupport.loggedIn("13912010003");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CIdentifyCodeActivity.class);
        // The isFrom extra selects the JD path, which is why the JdInfo flag is checked.
        intent.putExtra("isFrom", "Jd");
        CIdentifyCodeActivity activity = Robolectric.buildActivity(CIdentifyCodeActivity.class, intent).setup().get();
        EditText code = (EditText) activity.findViewById(R.id.et_service_code);

        // A wrong code still reaches the server, and its message is shown as the toast.
        code.setText("12");
        click(activity, R.id.tv_submit);
        toast("验证码错误，请重新输入");
        assertFalse(activity.isFinishing());
        assertEquals(0, u.auth("JdInfo"));

        code.setText("5307");
        click(activity, R.id.tv_submit);
        finished(activity);
        // The caller reads result code 6 through onActivityResult.
        assertEquals(6, shadowOf(activity).getResultCode());
        assertEquals(1, u.auth("JdInfo"));
    }
}
