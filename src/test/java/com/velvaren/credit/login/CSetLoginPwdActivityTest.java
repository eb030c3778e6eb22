/*
 * Drives the screen for setting a login password end to end against a StubServer. A user
 * registered with no password opens the screen from the login screen's link, asks for an SMS code
 * and submits the new password twice. The test and the app share the server's State, so the test
 * reads the issued code from s.state.lastCode and checks the stored password and the session
 * afterwards. The steps depend on their order: the code must be issued before smsArrives can fill
 * it in, and a mismatched confirmation is tried first so that the toast check sees only that
 * refusal.
 */
package com.velvaren.credit.login;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.util.CipherUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static com.velvaren.credit.login.AccountSteps.click;
import static com.velvaren.credit.login.AccountSteps.smsArrives;
import static com.velvaren.credit.login.AccountSteps.smsInbox;
import static com.velvaren.credit.login.AccountSteps.sp;
import static com.velvaren.credit.login.AccountSteps.type;
import static com.velvaren.credit.login.AccountSteps.until;
import static com.velvaren.credit.login.AccountSteps.untilFinishing;
import static com.velvaren.credit.login.AccountSteps.untilLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Set a login password by SMS code (an account made through WeChat has none), then the login. */
@RunWith(RobolectricTestRunner.class)
public class CSetLoginPwdActivityTest {

    @Test
    public void setPasswordByCodeThenLogsIn() throws Exception {
        final StubServer s = TestSupport.server();
        // The null second argument creates the account with no login password, which is the case
        // this screen handles; u is the server's own record, so the later assertion on u.password
        // sees the change the screen makes.
        State.User u = s.state.newUser("13607070001", null);
        smsInbox();
        final CLoginActivity login = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), R.id.tv_weixin_psd);
        // Robolectric only records the started intent, so the screen has to be built by hand from
        // that intent.
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(CSetLoginPwdActivity.class.getName(), open.getComponent().getClassName());
        final CSetLoginPwdActivity a = Robolectric.buildActivity(CSetLoginPwdActivity.class, open).setup().get();
        View root = a.getWindow().getDecorView();
        assertEquals("设置登录密码", ((TextView) root.findViewById(R.id.common_title)).getText().toString());

        type(root, R.id.et_weipan_phone, "13607070001");
        click(root, R.id.weipan_resend_code);
        // Sending the code may finish after the click returns, so the test waits for the server to
        // record an issued code before smsArrives tries to deliver one.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return s.state.lastCode("13607070001") != null;
            }
        });
        smsArrives("13607070001");
        // The code field is filled from the arriving SMS, so its text must equal the code the
        // server issued.
        assertEquals(s.state.lastCode("13607070001"),
                ((TextView) root.findViewById(R.id.weipan_identifying_code)).getText().toString());
        type(root, R.id.et_weipan_psd, "abc456");
        // abc465 swaps the last two characters of abc456, so both entries have the same length and
        // only the comparison of the two can reject them.
        type(root, R.id.et_sure_weipan_psd, "abc465");
        click(root, R.id.tv_weipan_sure);
        assertEquals("微盘登录密码不一致,请重新设置", ShadowToast.getTextOfLatestToast());

        // Only the confirmation is retyped; the phone number, the code and the first password are
        // still in their fields from before.
        type(root, R.id.et_sure_weipan_psd, "abc456");
        click(root, R.id.tv_weipan_sure);
        untilLoggedIn();
        assertEquals("设置登陆密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc456", u.password);
        assertEquals(String.valueOf(u.id), sp().getUserId());
        assertEquals(u.tempPass, sp().getTempPasswd());
        // The device keeps CipherUtil.generatePassword of the plain text, the MD5 hex form, not
        // the password itself.
        assertEquals(CipherUtil.generatePassword("abc456"), sp().getPasswd());
        assertTrue(a.isFinishing());
        // The password screen is already finishing; the login screen that opened it is then waited
        // for until it finishes too.
        untilFinishing(login);
    }
}
