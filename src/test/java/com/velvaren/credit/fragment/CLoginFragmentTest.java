/*
 * Drives the login tab end to end against the test server: a user is created in the server's
 * state, the screen is built with Robolectric, and text is typed and buttons are clicked through
 * the shared AccountSteps helpers. The outcome is read from toasts, the stored preferences and the
 * intents the screen starts. Both tests get the server first, since the screen's requests go to
 * it.
 */
package com.velvaren.credit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.activity.CBindAccountActivity;
import com.velvaren.credit.login.CLoginActivity;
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
import static com.velvaren.credit.login.AccountSteps.sp;
import static com.velvaren.credit.login.AccountSteps.type;
import static com.velvaren.credit.login.AccountSteps.until;
import static com.velvaren.credit.login.AccountSteps.untilFinishing;
import static com.velvaren.credit.login.AccountSteps.untilLoggedIn;
import static com.velvaren.credit.login.AccountSteps.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Log in with phone and password, and QQ / Weibo login, on the login screen's first tab. */
@RunWith(RobolectricTestRunner.class)
public class CLoginFragmentTest {

    @Test
    public void logInStoresTheUserAndTheBroadcastClosesTheLoginScreen() throws Exception {
        StubServer s = TestSupport.server();
        // The account is created in the server's state, with the password that the third attempt
        // below types.
        State.User u = s.state.newUser("13607060001", "abc12345");
        CLoginActivity a = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        type(root, R.id.loginUserName, "13607060001");
        type(root, R.id.loginPassWord, "abc12");
        click(root, R.id.loginBtn);
        // The toast is read right after the click with no waiting, so the five-character password
        // is refused on the screen before any request.
        assertEquals("请输入正确密码", ShadowToast.getTextOfLatestToast());

        type(root, R.id.loginPassWord, "abc12399");
        click(root, R.id.loginBtn);
        // A well-formed but wrong password needs the server's answer, hence the wait; the screen
        // must stay open afterwards.
        untilToast("用户名或密码错误");
        assertFalse(a.isFinishing());

        type(root, R.id.loginPassWord, "abc12345");
        click(root, R.id.loginBtn);
        untilLoggedIn();
        SharePreferenceUtil sp = sp();
        assertEquals(String.valueOf(u.id), sp.getUserId());
        assertEquals(u.tempPass, sp.getTempPasswd());
        assertEquals("13607060001", sp.getPhoneNumber());
        // The stored password is the CipherUtil form of the typed text, not the text itself.
        assertEquals(CipherUtil.generatePassword("abc12345"), sp.getPasswd());
        assertEquals(u.name, sp.getNickname());
        untilFinishing(a);
        // the next login screen offers the stored phone
        CLoginActivity next = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        // A fresh login screen fills the phone field from what the login stored.
        assertEquals("13607060001", ((TextView) next.findViewById(R.id.loginUserName)).getText().toString());
    }

    /** QQ answers the sign-in (request 11101) through onActivityResult; Weibo is not installed. */
    @Test
    public void qqLoginFindsTheBoundAccountOrOpensTheBindScreen() throws Exception {
        StubServer s = TestSupport.server();
        State.User u = s.state.newUser("13607060002", "abc12345");
        // Binds this openid to the user under type 1, the same type the bind screen is given
        // below; the openid fed in first is not bound.
        s.state.thirdPartyBinds.put("1:QQOPENID060002", u.id);
        final CLoginActivity a = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        View root = a.getWindow().getDecorView();

        click(root, R.id.lieanr_sinalogin);
        // The Weibo failure toast appears at once, so there is no wait.
        assertEquals("微博登录失败：未安装微博客户端，无法授权", ShadowToast.getTextOfLatestToast());

        click(root, R.id.lieanr_qqlogin);
        // The QQ answer is fed in by hand as the result intent, carrying the unbound openid.
        a.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"ret\":0,\"openid\":\"QQOPENID060099\",\"access_token\":\"T1\",\"expires_in\":\"7776000\"}"));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in place so that the next line can take it.
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        Intent bind = shadowOf(a).getNextStartedActivity();
        assertEquals(CBindAccountActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("QQOPENID060099", bind.getStringExtra("key"));
        assertEquals("1", bind.getStringExtra("type"));
        // An unbound openid opens the bind screen without logging in, so the stored user id stays
        // at -1.
        assertEquals("-1", sp().getUserId());

        a.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"ret\":0,\"openid\":\"QQOPENID060002\",\"access_token\":\"T2\",\"expires_in\":\"7776000\"}"));
        untilLoggedIn();
        assertEquals(String.valueOf(u.id), sp().getUserId());
        assertEquals(u.tempPass, sp().getTempPasswd());
        // The bound openid logs in and marks the login as third-party with 1.
        assertEquals(1, sp().getIsOtherLogin());
        untilFinishing(a);
    }
}
