/*
 * Changes the login password through the modify screen, then proves it at login. A mismatched
 * confirmation and a too-short password are refused locally; a wrong old password is refused by
 * the server and changes nothing. The right old password finishes the screen. After the
 * preferences are cleared, the old password fails at login and the new one logs the user in.
 */
package com.velvaren.credit.activity;

import android.widget.EditText;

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

import static com.velvaren.credit.activity.MarketSteps.await;
import static com.velvaren.credit.activity.VerifySteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Change the login password, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class CModifyLoginPasswordActivityTest {

    /**
     * fill types all three fields and submits in one step.
     */
    private static void fill(CModifyLoginPasswordActivity a, String old, String pass, String again) {
        ((EditText) a.findViewById(R.id.loginOldPassWord)).setText(old);
        ((EditText) a.findViewById(R.id.loginNewPassWord)).setText(pass);
        ((EditText) a.findViewById(R.id.loginNewPassWord1)).setText(again);
        a.findViewById(R.id.modifySucessBtn).performClick();
    }

    @Test
    public void passwordIsCheckedChangedAndWorksAtLogin() throws Exception {
        // The user starts with the password abc12345, which the later check expects to be
        // unchanged.
        State.User u = TestSupport.loggedIn("13572460004");
        final CModifyLoginPasswordActivity screen = Robolectric.buildActivity(CModifyLoginPasswordActivity.class).setup().get();

        fill(screen, "abc12345", "new12345", "new12346");
        assertEquals("新登陆密码不一致,请重新设置", ShadowToast.getTextOfLatestToast());
        // Four characters is under the 6 to 20 range, so this is refused before any request.
        fill(screen, "abc12345", "new1", "new1");
        assertEquals("新的登陆密码不合法,请输入6~20位数字、字母或下划线组成登录密码", ShadowToast.getTextOfLatestToast());
        // A wrong old password gets past the local checks, and the server's message is shown.
        fill(screen, "wrong123", "new12345", "new12345");
        toast("原登录密码错误");
        assertFalse(screen.isFinishing());
        assertEquals("abc12345", u.password);

        fill(screen, "abc12345", "new12345", "new12345");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("修改登陆密码成功", ShadowToast.getTextOfLatestToast());

        // the login screen: the old password is refused, the new one logs in
        CBaseActivity.sp.clear();
        final CLoginActivity login = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUserName)).setText("13572460004");
        ((EditText) login.findViewById(R.id.loginPassWord)).setText("abc12345");
        login.findViewById(R.id.loginBtn).performClick();
        // After the change, the old password no longer logs in.
        toast("用户名或密码错误");
        ((EditText) login.findViewById(R.id.loginPassWord)).setText("new12345");
        login.findViewById(R.id.loginBtn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // A successful login stores both the user id and the server's tempPass.
        assertEquals(String.valueOf(u.id), CBaseActivity.sp.getUserId());
        assertEquals(u.tempPass, CBaseActivity.sp.getTempPasswd());
    }
}
