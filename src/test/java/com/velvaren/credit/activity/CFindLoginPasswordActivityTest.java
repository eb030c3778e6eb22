/*
 * Resets a login password through the SMS-code screen, in two cases. When logged out, the screen
 * shows the phone field: a 10-digit number is refused, then the reset runs for the typed phone and
 * the new password logs in. When logged in, the field is hidden and the code goes to the stored
 * phone. resetPassword holds the shared steps: request the code, wait until the server has issued
 * it, deliver the SMS, type matching passwords, submit, and wait for the screen to finish.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.login.CLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static com.velvaren.credit.login.AccountSteps.click;
import static com.velvaren.credit.login.AccountSteps.logIn;
import static com.velvaren.credit.login.AccountSteps.smsArrives;
import static com.velvaren.credit.login.AccountSteps.smsInbox;
import static com.velvaren.credit.login.AccountSteps.sp;
import static com.velvaren.credit.login.AccountSteps.type;
import static com.velvaren.credit.login.AccountSteps.until;
import static com.velvaren.credit.login.AccountSteps.untilFinishing;
import static com.velvaren.credit.login.AccountSteps.untilLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Find a forgotten login password by SMS code, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class CFindLoginPasswordActivityTest {

    /** Sends the code to the phone, lets its SMS fill the code in, sets the new password and submits. */
    private static void resetPassword(final CFindLoginPasswordActivity a, final String mobile, String password)
            throws Exception {
        // The decor view is the root the step helpers search for ids.
        View root = a.getWindow().getDecorView();
        click(root, R.id.modify_resend);
        // The code must exist on the server before smsArrives can deliver it, so the request is
        // awaited first.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return TestSupport.server().state.lastCode(mobile) != null;
            }
        });
        smsArrives(mobile);
        type(root, R.id.new_loginpassword, password);
        type(root, R.id.idfy_loginNewPWd, password);
        click(root, R.id.find_LoginPsdBtn);
        // The screen finishes only on success, so the toast is read after it closes.
        untilFinishing(a);
        assertEquals("找回登陆密码成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedOutUserResetsThePasswordOfTheTypedPhoneAndLogsInWithIt() throws Exception {
        StubServer s = TestSupport.server();
        // The user starts with a different password, so the later check shows the reset replaced
        // it.
        State.User u = s.state.newUser("13607080001", "old12345");
        // The inbox is set up before any screen opens.
        smsInbox();
        CLoginActivity login = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), R.id.findPasswordBtn);
        // The reset screen is built from the intent the login screen started, so it keeps any
        // extras that intent carries.
        Intent open = shadowOf(login).getNextStartedActivity();
        CFindLoginPasswordActivity a = Robolectric.buildActivity(CFindLoginPasswordActivity.class, open).setup().get();
        View root = a.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.et_find_phone).getVisibility());
        // Ten digits are refused before any code is requested.
        type(root, R.id.et_find_phone, "1360708000");
        click(root, R.id.modify_resend);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(root, R.id.et_find_phone, "13607080001");
        resetPassword(a, "13607080001", "new123");
        // The server-side user now holds the new password.
        assertEquals("new123", u.password);
        logIn("13607080001", "new123");
        untilLoggedIn();
        // Logging in with the new password stores this user's id in the preferences.
        assertEquals(String.valueOf(u.id), sp().getUserId());
    }

    /** With a stored phone the field is hidden and the masked phone shown: the code goes to the stored phone. */
    @Test
    public void storedPhoneIsUsedWhenItsFieldIsHidden() throws Exception {
        State.User u = TestSupport.loggedIn("13613610002");
        smsInbox();
        CFindLoginPasswordActivity a = Robolectric.buildActivity(CFindLoginPasswordActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.et_find_phone).getVisibility());
        // The masked phone keeps the first three and last four digits.
        assertEquals("136****0002", ((TextView) root.findViewById(R.id.tv_login_fd_oldphone)).getText().toString());
        type(root, R.id.new_loginpassword, "new456");
        // The confirmation differs by two swapped digits, and a code is typed, so the mismatch is
        // the only fault and gets its own toast.
        type(root, R.id.idfy_loginNewPWd, "new465");
        type(root, R.id.modify_identifying_code, "123456");
        click(root, R.id.find_LoginPsdBtn);
        assertEquals("新登陆密码不一致,请重新设置", ShadowToast.getTextOfLatestToast());

        // The same screen then succeeds with matching passwords, and the code goes to the stored
        // phone.
        resetPassword(a, "13613610002", "new456");
        assertEquals("new456", u.password);
    }
}
