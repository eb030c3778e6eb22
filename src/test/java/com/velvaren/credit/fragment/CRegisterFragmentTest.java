/*
 * Drives the register tab of the login screen against the test server. The first test walks the
 * SMS code flow: it requests a code, steps the main looper's clock to watch the resend button
 * count down, lets the SMS arrive to fill the code field, and registers. It then checks the
 * server's record and the stored preferences. The second test follows the two agreement links and
 * opens the terms page from the intent it got.
 */
package com.velvaren.credit.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.activity.CommonWebViewActivity;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.constant.AppConstant;
import com.velvaren.credit.login.CLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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
import static org.robolectric.Shadows.shadowOf;

/** Register on the login screen's "注册" tab, the code filled in from the SMS; its agreement links. */
@RunWith(RobolectricTestRunner.class)
public class CRegisterFragmentTest {

    /**
     * Switching tabs hides the login fragment and shows the register one; both are found by tag in
     * the activity's fragment manager.
     */
    private static View registerTab(CLoginActivity a) {
        click(a.getWindow().getDecorView(), R.id.tv_register);
        View reg = a.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_REGISTER").getView();
        assertEquals(View.VISIBLE, reg.getVisibility());
        assertEquals(View.GONE, a.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_LOGIN").getView().getVisibility());
        return reg;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void registerWithTheCodeFromTheSmsThenLogsInAndClosesTheLoginScreen() throws Exception {
        StubServer s = TestSupport.server();
        smsInbox();
        final CLoginActivity a = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        View reg = registerTab(a);
        click(reg, R.id.resend);
        // The toast is read at once: an empty phone is refused before any request.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        type(reg, R.id.et_reg_phoneno, "13607050001");
        click(reg, R.id.resend);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The countdown starts at 60 once the code request has answered.
                return "已发送(60)".equals(text(reg, R.id.resend));
            }
        });
        // Idling the main looper for one second moves the countdown by one, to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("已发送(59)", text(reg, R.id.resend));
        smsArrives("13607050001");
        // The field holds exactly the server's last code for this phone, so the code was filled in
        // from the SMS.
        assertEquals(s.state.lastCode("13607050001"), text(reg, R.id.identifying_code));

        type(reg, R.id.et_reg_inputpwd, "abc12");
        click(reg, R.id.finishBtn);
        // Five characters is one below the 6 to 20 range.
        assertEquals("请输入6~20位登录密码", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_reg_inputpwd, "abc123");
        // Six characters is the lowest length the range allows.
        click(reg, R.id.finishBtn);
        untilLoggedIn();
        State.User u = s.state.byMobile("13607050001");
        // The server keeps the password as typed.
        assertEquals("abc123", u.password);
        assertEquals(String.valueOf(u.id), sp().getUserId());
        assertEquals(u.tempPass, sp().getTempPasswd());
        assertEquals("13607050001", sp().getName());
        untilFinishing(a);
        // The countdown keeps running after the login screen closes; 1 plus 59 seconds makes the
        // full 60, after which the button offers a resend again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("重新发送", text(reg, R.id.resend));
    }

    @Test
    public void agreementLinksOpenTheAgreementPage() throws Exception {
        TestSupport.server();
        CLoginActivity a = Robolectric.buildActivity(CLoginActivity.class).setup().get();
        View reg = registerTab(a);
        click(reg, R.id.tv_agreement_info);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals("客户个人信息协议", info.getStringExtra("title"));
        // The information link passes its title and the agreement address as extras.
        assertEquals(AppConstant.agreeUrl, info.getStringExtra("url"));
        click(reg, R.id.tv_agreement);
        Intent terms = shadowOf(a).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(AppConstant.agreeUrl, terms.getStringExtra("url"));

        // Building the page from the received intent shows where the terms link leads.
        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, terms).setup().get();
        assertEquals("服务协议", text(page.getWindow().getDecorView(), R.id.common_title));
        // The page sets its own title, and what the web view loads is compared with the full
        // server address.
        assertEquals(AppConfig.baseurl + "html/agreement.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
