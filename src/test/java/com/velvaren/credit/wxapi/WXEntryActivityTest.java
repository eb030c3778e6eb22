/*
 * Covers WeChat sign-in against a StubServer. weChatAnswers builds WXEntryActivity from a
 * successful SendAuth response that carries a one-time code the server's state issued for a named
 * WeChat user. For a user with no bound account, the activity opens CBindAccountActivity, which
 * binds a phone number to a new account (with a nickname) or to an existing one once an SMS code
 * is given. The tests check the server's thirdPartyBinds entry, keyed by "3:" plus the union id,
 * and the session saved on the device. A second sign-in by a bound user logs in directly and opens
 * no further screen.
 */
package com.velvaren.credit.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.activity.CBindAccountActivity;
import com.velvaren.credit.activity.CommonWebViewActivity;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.login.CLoginActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendAuth;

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
import static com.velvaren.credit.login.AccountSteps.untilToast;
import static com.velvaren.credit.login.AccountSteps.weChatReachesStandIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login: WeChat's answer, the bind screen for a new WeChat user, the login of a bound one. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** WeChat hands the app the sign-in answer with this one-time code, as the WeChat app does. */
    private static WXEntryActivity weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // The response is a success that carries the code in token, and it is written into the
        // intent's extras, which is how the activity receives it.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.token = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    /** The bind screen WXEntryActivity opens for a WeChat user without an account. */
    private static Intent bindScreenOpened(final WXEntryActivity wx) throws Exception {
        // The server lookup may finish later, so the test waits until an activity start is
        // recorded; peek leaves that start in place for getNextStartedActivity to take.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(wx).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(wx).getNextStartedActivity();
    }

    /**
     * Waits until the server has issued a code for the mobile number, which must happen before
     * smsArrives can deliver one.
     */
    private static void untilCodeSent(final String mobile) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return TestSupport.server().state.lastCode(mobile) != null;
            }
        });
    }

    @Test
    public void newWeChatUserBindsAPhoneToANewAccountAndLaterLogsInAtOnce() throws Exception {
        StubServer s = TestSupport.server();
        smsInbox();
        weChatReachesStandIn();
        // wechatCode issues a one-time code in the server's state for this WeChat nickname.
        Intent bind = bindScreenOpened(weChatAnswers(s.state.wechatCode("微信用户0001")));
        assertEquals(CBindAccountActivity.class.getName(), bind.getComponent().getClassName());
        String unionId = s.state.wechatUnionId("微信用户0001");
        assertEquals(unionId, bind.getStringExtra("key"));
        // Type "3" matches the "3:" prefix of the thirdPartyBinds key that is checked after
        // binding.
        assertEquals("3", bind.getStringExtra("type"));
        assertEquals("微信用户0001", bind.getStringExtra("nickName"));

        CBindAccountActivity b = Robolectric.buildActivity(CBindAccountActivity.class, bind).setup().get();
        View root = b.getWindow().getDecorView();
        // getNextStartedActivity takes only the next recorded start, so the agreement link is
        // checked before the later steps can record others.
        click(root, R.id.tv_agreement);
        Intent page = shadowOf(b).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppConstant.agreeUrl, page.getStringExtra("url"));

        type(root, R.id.et_bind_phoneno, "13607090001");
        click(root, R.id.resend);
        untilCodeSent("13607090001");
        // A hand-typed 12345 is refused with the code-error toast, so the bind goes through only
        // once the arriving SMS puts the issued code in the field.
        type(root, R.id.identifying_code, "12345");
        type(root, R.id.et_nick_name, "小明");
        click(root, R.id.tv_action);
        untilToast("验证码错误或已过期");
        smsArrives("13607090001");
        assertEquals(s.state.lastCode("13607090001"), ((TextView) root.findViewById(R.id.identifying_code)).getText().toString());
        click(root, R.id.tv_action);
        untilLoggedIn();
        State.User u = s.state.byMobile("13607090001");
        assertEquals("小明", u.name);
        // The bind key is the platform type plus the WeChat union id, and it maps to the new
        // account's id.
        assertEquals(Integer.valueOf(u.id), s.state.thirdPartyBinds.get("3:" + unionId));
        assertEquals(String.valueOf(u.id), sp().getUserId());
        assertEquals(u.tempPass, sp().getTempPasswd());
        untilFinishing(b);

        // logged out, the same WeChat user signs in again: the account is found, the login screen closes
        sp().clear();
        CLoginActivity login = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        WXEntryActivity wx = weChatAnswers(s.state.wechatCode("微信用户0001"));
        untilLoggedIn();
        assertEquals(String.valueOf(u.id), sp().getUserId());
        untilFinishing(login);
        // A bound user logs in directly, so WXEntryActivity records no started screen.
        assertNull(shadowOf(wx).getNextStartedActivity());
    }

    @Test
    public void weChatUserBindsThePhoneOfAnExistingAccount() throws Exception {
        StubServer s = TestSupport.server();
        State.User u = s.state.newUser("13607090002", "abc12345");
        smsInbox();
        weChatReachesStandIn();
        Intent bind = bindScreenOpened(weChatAnswers(s.state.wechatCode("微信用户0002")));
        CBindAccountActivity b = Robolectric.buildActivity(CBindAccountActivity.class, bind).setup().get();
        View root = b.getWindow().getDecorView();
        // Choosing an existing account hides the nickname field.
        click(root, R.id.rbt_has_account);
        assertEquals(View.GONE, root.findViewById(R.id.et_nick_name).getVisibility());
        // Ten digits fail the phone rule, so no code is requested and a toast asks for a correct
        // number.
        type(root, R.id.et_bind_phoneno, "1360709000");
        click(root, R.id.resend);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_bind_phoneno, "13607090002");
        click(root, R.id.resend);
        untilCodeSent("13607090002");
        // No code is typed by hand here; the arriving SMS fills it in.
        smsArrives("13607090002");
        click(root, R.id.tv_action);
        untilLoggedIn();
        assertEquals(String.valueOf(u.id), sp().getUserId());
        // The existing account, made with a password, now holds the WeChat bind under the same key
        // form.
        assertEquals(Integer.valueOf(u.id), s.state.thirdPartyBinds.get("3:" + s.state.wechatUnionId("微信用户0002")));
        untilFinishing(b);
    }
}
