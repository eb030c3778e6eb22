/*
 * Robolectric tests that drive My Quota through each outside-data query. In the typical flow,
 * tapping a row opens a form, and the form's submit makes a task on the server reached through
 * DataApi. A code screen (CIdentifyCodeJHActivity) then takes the SMS or image code, and the
 * result flows back to the row and to the user's auth values. The VerifySteps helpers move between
 * activities, and lastIntent holds the intent that row() last started. DataApi timings and
 * TestSupport's replies, failing, asked and longestTurnMillis are static state shared across
 * tests. Each test sets them before the step they shape, and @After resets only the DataApi
 * timings.
 */
package com.velvaren.credit.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.constant.AppConfig;
import com.velvaren.credit.view.CitySortModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.DataApi;
import stubserver.State;

import static com.velvaren.credit.activity.VerifySteps.*;
import static com.velvaren.credit.login.AccountSteps.sms;
import static com.velvaren.credit.login.AccountSteps.smsInbox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The outside-data queries from My Quota, their polling and the code screen. */
@RunWith(RobolectricTestRunner.class)
public class DataQueryTest {

    /**
     * Resets only the two DataApi timings tests change: a 500 ms login phase and a code timeout of
     * 10 * 60 * 1000 = 600000 ms. TestSupport's replies, failing and longestTurnMillis are not
     * touched here.
     */
    @After
    public void loginPhaseBack() throws Exception {
        DataApi.of(TestSupport.server()).loginMillis = 500;
        DataApi.of(TestSupport.server()).codeTimeoutMillis = 10 * 60 * 1000L;
    }

    /** The service password is asked for, the SMS code fills itself in, the row then shows done. */
    @Test
    public void operatorReport() throws Exception {
        // The user returned carries the id that DataApi keys its tasks by, and the auth values
        // read at the end.
        State.User u = withBasicInfo("13935000020");
        DataApi data = DataApi.of(TestSupport.server());
        smsInbox();
        CMyQuotaActivity quota = quota();
        CIdentityPhoneActivity phone = row(quota, R.id.ll_eva_operator, CIdentityPhoneActivity.class);
        // Kept now because later steps overwrite lastIntent; doneOnQuota needs the intent the
        // quota row started.
        Intent request = lastIntent;
        click(phone, R.id.tv_forget_pwd);
        CFindSerPwdActivity forgot = follow(phone, CFindSerPwdActivity.class);
        click(forgot, R.id.tv_call_yidong);
        // The call link starts a dial intent rather than a screen of the app. Action and data are
        // joined so that one assert checks both.
        Intent dial = shadowOf(forgot).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:10086", dial.getAction() + " " + dial.getData());

        // Back on the phone form with only the number typed, submit is refused with a toast and no
        // task is made.
        type(phone, R.id.et_identity_phone, "13935000020");
        click(phone, R.id.tv_to_identity);
        toast("请输入服务密码");
        type(phone, R.id.et_service_pwd, "123456");
        // Zeroing the mark just before the submit lets notKeptWaiting judge only the task wait
        // that follows.
        TestSupport.longestTurnMillis = 0;
        click(phone, R.id.tv_to_identity);
        CIdentifyCodeJHActivity code = codeScreen(phone);
        notKeptWaiting();
        Intent codeRequest = lastIntent;
        // This task asks for no image code, so the image-code view stays hidden.
        assertEquals(View.GONE, code.findViewById(R.id.iv_img_code).getVisibility());
        // taskCode reads the code the server holds for this user's task of type 8. sms() then
        // delivers the server's last SMS to the phone, and the screen must have filled the field
        // with exactly that code.
        String sent = data.taskCode(u.id, 8);
        sms(data.lastSms("13935000020"));
        shows(code, R.id.et_service_code, sent);
        click(code, R.id.tv_submit);
        finished(code);
        // The code screen's result reaches the phone form through handBack, with codeRequest as
        // the intent that started it. Only after this does the form finish with result 23.
        handBack(phone, codeRequest, code);
        finished(phone);
        assertEquals(23, shadowOf(phone).getResultCode());
        // The same hand-back for the quota screen, with the row's original request and the
        // operator row's text view.
        doneOnQuota(quota, request, phone, R.id.tv_eva_operator);
    }

    /** City list, the login form from the city's elements, an empty field, the image code, the broadcast. */
    @Test
    public void socialSecurity() throws Exception {
        State.User u = withBasicInfo("13935000021");
        // A zero-ms login phase lets the task reach its code step without the form polling through
        // login.
        DataApi.of(TestSupport.server()).loginMillis = 0;
        CMyQuotaActivity quota = quota();
        SocialCitySeleActivity cities = row(quota, R.id.ll_social_security, SocialCitySeleActivity.class);
        CSocialCertificaAty form = city(cities, "北京", CSocialCertificaAty.class);
        // The Beijing form opens on the login type the city's elements list first. That type has a
        // reservation field, so submitting without it is refused.
        shows(form, R.id.tv_login_type, "预约号登录");
        type(form, R.id.et_fund_usename, "SB1234567");
        type(form, R.id.et_fund_mobile, "13935000021");
        type(form, R.id.et_fund_psd, "shebao123");
        click(form, R.id.tv_commint);
        toast("请填写预约号");

        // Picking the account login type hides the reservation block, so the same two fields can
        // now be submitted.
        click(form, R.id.rl_social_login_type);
        pick("社保账号登录");
        assertEquals(View.GONE, form.findViewById(R.id.ll_fund_reserved).getVisibility());
        type(form, R.id.et_fund_usename, "SB1234567");
        type(form, R.id.et_fund_psd, "shebao123");
        click(form, R.id.tv_commint);
        CIdentifyCodeJHActivity code = codeScreen(form);
        // This task sends an image code, so the code screen's image view must hold a drawable.
        assertNotNull(((ImageView) code.findViewById(R.id.iv_img_code)).getDrawable());
        submitCode(code, DataApi.of(TestSupport.server()).taskCode(u.id, 64));
        finished(code);
        // As housingFund shows, a failed task leaves -1 and a done one 1.
        assertEquals(1, u.auth("SheBao"));
        // Success also finishes the city list, so the user is back on My Quota with the row
        // updated.
        assertTrue(cities.isFinishing());
        shows(quota, R.id.tv_social_security, "已认证");
    }

    /** A wrong SMS code ends the task as failed; submitted again with the right code it is done. */
    @Test
    public void housingFund() throws Exception {
        State.User u = withBasicInfo("13935000022");
        DataApi data = DataApi.of(TestSupport.server());
        data.loginMillis = 0;
        CMyQuotaActivity quota = quota();
        SocialCitySeleActivity cities = row(quota, R.id.ll_accumulation_fund, SocialCitySeleActivity.class);
        CFundCertificaAty form = city(cities, "上海", CFundCertificaAty.class);
        shows(form, R.id.tv_login_type, "公积金账号登录");
        type(form, R.id.et_fund_usename, "GJJ998877");
        type(form, R.id.et_fund_psd, "gjj12345");
        click(form, R.id.tv_commint);
        CIdentifyCodeJHActivity code = codeScreen(form);
        // A wrong code fails the whole task on the server, not just the attempt. The task state
        // becomes FAILED and the fund item -1.
        submitCode(code, "000000");
        toast("验证码错误，请重新提交");
        assertEquals(-1, u.auth("GongJiJin"));
        assertEquals("FAILED", data.taskState(u.id, 128));

        // The same form can be submitted again. It starts a fresh code screen whose right code is
        // read from the user's task of type 128.
        click(form, R.id.tv_commint);
        code = codeScreen(form);
        submitCode(code, data.taskCode(u.id, 128));
        finished(code);
        assertEquals(1, u.auth("GongJiJin"));
        shows(quota, R.id.tv_accumulation_fund, "已认证");
    }

    /** Shenzhen: the areas offered and sent are those of the chosen login type, whichever of its fields holds them. */
    @Test
    public void areasOfTheChosenLoginType() throws Exception {
        // Each Shenzhen form must reach its code screen with an area picked from the list its
        // login type offers. The social form switches type before picking, and the fund form keeps
        // its default type.
        withBasicInfo("13935000029");
        DataApi.of(TestSupport.server()).loginMillis = 0;
        CMyQuotaActivity quota = quota();
        CSocialCertificaAty social = city(row(quota, R.id.ll_social_security, SocialCitySeleActivity.class), "深圳",
                CSocialCertificaAty.class);
        click(social, R.id.rl_social_login_type);
        pick("社保账号登录");
        click(social, R.id.rl_social_area);
        pick("坪山区");
        type(social, R.id.et_fund_usename, "SB7654321");
        type(social, R.id.et_fund_psd, "shebao123");
        click(social, R.id.tv_commint);
        codeScreen(social);

        CFundCertificaAty fund = city(row(quota, R.id.ll_accumulation_fund, SocialCitySeleActivity.class), "深圳",
                CFundCertificaAty.class);
        click(fund, R.id.rl_social_area);
        pick("南山区");
        type(fund, R.id.et_fund_usename, "GJJ765432");
        type(fund, R.id.et_fund_psd, "gjj12345");
        click(fund, R.id.tv_commint);
        codeScreen(fund);
    }

    /**
     * A city without login types; a submit or status reply that fails or can't be read ends the wait and says so;
     * a status reply on the code screen that can't be read leaves it open.
     */
    @Test
    public void badRepliesToTheCertificationForms() throws Exception {
        State.User u = withBasicInfo("13935000030");
        DataApi data = DataApi.of(TestSupport.server());
        data.loginMillis = 0;
        CMyQuotaActivity quota = quota();
        // viaProxy routes the app's calls through TestSupport. An entry in replies overrides an
        // endpoint's body, an entry in failing makes the call fail, and asked records each call
        // made.
        TestSupport.viaProxy();
        // An empty ReturnValue list gives the city no login types at all.
        TestSupport.replies.put("api/xindai/jhsj/GetCityLoginElements", "{\"Result\":1,\"Msg\":\"成功\",\"errorCode\":\"0000\",\"ReturnValue\":[]}");
        CSocialCertificaAty none = city(row(quota, R.id.ll_social_security, SocialCitySeleActivity.class), "北京",
                CSocialCertificaAty.class);
        // A condition that is never true makes waitFor simply wait 500 ms. This lets the form
        // finish loading before the login type is checked to stay empty.
        assertFalse(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 500));
        assertEquals("", text(none, R.id.tv_login_type));

        // Clearing the override gives the next Beijing form the server's real login elements.
        TestSupport.replies.clear();
        CSocialCertificaAty social = city(row(quota, R.id.ll_social_security, SocialCitySeleActivity.class), "北京",
                CSocialCertificaAty.class);
        click(social, R.id.rl_social_login_type);
        pick("社保账号登录");
        type(social, R.id.et_fund_usename, "SB1234567");
        type(social, R.id.et_fund_psd, "shebao123");
        // Three ways the social submit fails: the submit call fails, its reply is HTML and can't
        // be read as JSON, or the status call fails. Each must end with the net_tip toast and the
        // dialog closed.
        TestSupport.failing.add("api/xindai/jhsj/QueryShebaoTask");
        submitFails(social);
        TestSupport.failing.clear();
        TestSupport.replies.put("api/xindai/jhsj/QueryShebaoTask", "<html>busy</html>");
        submitFails(social);
        TestSupport.replies.clear();
        TestSupport.failing.add("api/xindai/jhsj/GetShebaoTaskStatus");
        submitFails(social);

        // The fund form sends the same submit call but polls a different status endpoint, so its
        // two failures differ from the social form's.
        CFundCertificaAty fund = city(row(quota, R.id.ll_accumulation_fund, SocialCitySeleActivity.class), "上海",
                CFundCertificaAty.class);
        shows(fund, R.id.tv_login_type, "公积金账号登录");
        type(fund, R.id.et_fund_usename, "GJJ998877");
        type(fund, R.id.et_fund_psd, "gjj12345");
        TestSupport.failing.add("api/xindai/jhsj/QueryShebaoTask");
        submitFails(fund);
        TestSupport.failing.clear();
        TestSupport.failing.add("api/xindai/jhsj/QueryNormalTaskStatus");
        submitFails(fund);
        // With failing cleared, the submit now goes through to the code screen.
        TestSupport.failing.clear();
        click(fund, R.id.tv_commint);
        final CIdentifyCodeJHActivity code = codeScreen(fund);
        // Only the status reply on the code screen is unreadable now; the code submit itself still
        // completes the task on the server.
        TestSupport.replies.put("api/xindai/jhsj/QueryNormalTaskStatus", "<html>busy</html>");
        submitCode(code, data.taskCode(u.id, 128));
        // For 1.5 s the code screen must stay open, while the server already marks the fund item
        // done.
        assertFalse(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return code.isFinishing();
            }
        }, 1500));
        assertEquals(1, u.auth("GongJiJin"));
    }

    /** Another bank from the list, an account its regex refuses, then the bill query with an image code. */
    @Test
    public void netBankBill() throws Exception {
        State.User u = withBasicInfo("13935000023");
        CMyQuotaActivity quota = quota();
        CNetBankActivity bank = row(quota, R.id.ll_credit_order, CNetBankActivity.class);
        // Saved before the code screen's start overwrites lastIntent.
        Intent request = lastIntent;
        // The bank list opens on its first bank. Picking the other bank changes the login way to
        // user name, whose regex refuses the two-letter "zh".
        shows(bank, R.id.tv_choose_bank, "中国工商银行");
        click(bank, R.id.rl_choose_bank);
        pick("中国建设银行");
        shows(bank, R.id.tv_login_way, "用户名");
        type(bank, R.id.et_identity_card, "zh");
        type(bank, R.id.et_query_pwd, "wangyin88");
        click(bank, R.id.tv_query_bill);
        toast("账号不匹配，请重新输入");

        type(bank, R.id.et_identity_card, "zhang_san88");
        TestSupport.longestTurnMillis = 0;
        click(bank, R.id.tv_query_bill);
        CIdentifyCodeJHActivity code = codeScreen(bank);
        notKeptWaiting();
        assertNotNull(((ImageView) code.findViewById(R.id.iv_img_code)).getDrawable());
        // One task of type 131072 completes both the Wangyin and EmailBill items, as the asserts
        // below check.
        submitCode(code, DataApi.of(TestSupport.server()).taskCode(u.id, 131072));
        finished(code);
        handBack(bank, lastIntent, code);
        finished(bank);
        assertEquals(1, u.auth("Wangyin"));
        assertEquals(1, u.auth("EmailBill"));
        doneOnQuota(quota, request, bank, R.id.tv_credit_order);
    }

    /** The QR is shown and saved to the gallery, Taobao is not installed, the user scans it elsewhere and comes back. */
    @Test
    public void taobaoByQr() throws Exception {
        State.User u = withBasicInfo("13935000024");
        CMyQuotaActivity quota = quota();
        // qrShown returns only once the QR is shown with its tip and saved to the gallery.
        ActivityController<CTbQureyActivity> tb = qrShown(quota, R.id.ll_tb_query, CTbQureyActivity.class, R.id.tv_tb_tip);
        click(tb.get(), R.id.tv_query_tb);
        // The query button starts no activity here.
        assertNull(shadowOf(tb.get()).getNextStartedActivity());
        scannedElsewhere(u, tb, 4096, "淘宝查询已提交成功", "TBinfo");
    }

    /** The same with Alipay, whose missing app is told to the user. */
    @Test
    public void alipayByQr() throws Exception {
        State.User u = withBasicInfo("13935000025");
        CMyQuotaActivity quota = quota();
        ActivityController<CZfbQueryActivity> zfb = qrShown(quota, R.id.ll_zfb_query, CZfbQueryActivity.class, R.id.tv_img_tip);
        // checkActivities(true) makes Robolectric refuse intents that nothing resolves, so the
        // screen sees no installed app and shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(zfb.get(), R.id.tv_query_zfb);
        toast("无法跳转到支付宝，请检查您是否安装了支付宝！");
        scannedElsewhere(u, zfb, 1024, "支付宝查询已提交成功", "AlipayInfo");
    }

    /**
     * A QR task that times out while logging in ends the wait, and the next return makes a new one; a QR that
     * can't be fetched ends the wait and says so.
     */
    @Test
    public void qrTasksThatFail() throws Exception {
        withBasicInfo("13935000031");
        DataApi data = DataApi.of(TestSupport.server());
        data.loginMillis = 0;
        // A negative code timeout makes the server's tasks time out during login. Each QR screen
        // must then say so and close its waiting dialog.
        data.codeTimeoutMillis = -1;
        CMyQuotaActivity quota = quota();
        click(quota, R.id.ll_tb_query);
        Robolectric.buildActivity(CTbQureyActivity.class, shadowOf(quota).getNextStartedActivity()).setup();
        toast("提交超时，请重新提交");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Cleared so the second screen's identical toast can't be confused with the first one.
        ShadowToast.reset();
        click(quota, R.id.ll_zfb_query);
        ActivityController<CZfbQueryActivity> zfb =
                Robolectric.buildActivity(CZfbQueryActivity.class, shadowOf(quota).getNextStartedActivity()).setup();
        toast("提交超时，请重新提交");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With the timeout restored, the status reply now points the QR at an image whose fetch is
        // made to fail.
        data.codeTimeoutMillis = 10 * 60 * 1000L;
        TestSupport.viaProxy();
        TestSupport.failing.add("img/none.png");
        TestSupport.replies.put("api/xindai/jhsj/QueryNormalTaskStatus", "{\"Result\":1,\"Msg\":\"等待输入验证码\",\"errorCode\":\"0000\","
                + "\"ReturnValue\":{\"phase\":\"LOGIN\",\"phase_status\":\"WAIT_CODE\",\"description\":\"\",\"input\":"
                + "{\"type\":\"qrcode\",\"value\":\"" + AppConfig.baseurl + "img/none.png\",\"qrcodeUrl\":\"\"}}}");
        // pause().resume() stands for the user coming back. The screen must make a new task, since
        // CreateNormalTask is asked, then fail to fetch the QR.
        zfb.pause().resume();
        toast("获取二维码出错，请重新获取");
        assertTrue(TestSupport.asked.contains("api/xindai/jhsj/CreateNormalTask"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** An empty password, then the JD task with its captcha. */
    @Test
    public void jd() throws Exception {
        State.User u = withBasicInfo("13935000026");
        CMyQuotaActivity quota = quota();
        CJdQueryActivity jd = row(quota, R.id.ll_jd_query, CJdQueryActivity.class);
        type(jd, R.id.et_jd_account, "jd_user01");
        click(jd, R.id.tv_query_jd);
        toast("请填写完整的内容");

        type(jd, R.id.et_jd_password, "jdpass123");
        // Zeroed only now, so the refused first submit isn't counted.
        TestSupport.longestTurnMillis = 0;
        click(jd, R.id.tv_query_jd);
        CIdentifyCodeJHActivity code = codeScreen(jd);
        notKeptWaiting();
        submitCode(code, DataApi.of(TestSupport.server()).taskCode(u.id, 2048));
        finished(code);
        handBack(jd, lastIntent, code);
        finished(jd);
        // The JD screen's result code differs from the other forms'; 28 is what the calling screen
        // receives.
        assertEquals(28, shadowOf(jd).getResultCode());
        assertEquals(1, u.auth("JdInfo"));
    }

    /** Education, dishonest-person, bank card four elements and net-loan queries, each with its check. */
    @Test
    public void quickQueries() throws Exception {
        // Each query is tried first with a field missing and refused, then completed. All four
        // items are checked together at the end.
        State.User u = withBasicInfo("13935000027");
        CMyQuotaActivity quota = quota();
        CEducationQueryActivity edu = row(quota, R.id.ll_edu_query, CEducationQueryActivity.class);
        type(edu, R.id.et_edu_name, "13935000027");
        click(edu, R.id.tv_query_password);
        toast("请填写完整的内容");
        type(edu, R.id.et_edu_password, "xuexin123");
        click(edu, R.id.tv_query_password);
        toast("查询已提交成功");
        finished(edu);
        doneOnQuota(quota, lastIntent, edu, R.id.tv_edu_query);

        CLoseCreditActivity lose = row(quota, R.id.ll_lose_credit, CLoseCreditActivity.class);
        // The name is shown already filled, so this query needs no input before its submit.
        assertEquals("张三", text(lose, R.id.tv_lose_name));
        click(lose, R.id.tv_query_lose);
        toast("失信报告查询提交成功");
        finished(lose);

        CBankCardAuthAty card = row(quota, R.id.ll_bank_element, CBankCardAuthAty.class);
        // The ID number is shown, not typed, while the phone and card number must be entered.
        assertEquals("110105198507010013", text(card, R.id.tv_bankauth_id));
        type(card, R.id.et_bankauth_phone, "13935000027");
        click(card, R.id.tv_commint);
        toast("请输入银行卡号");
        type(card, R.id.et_bankauth_bank, "6222021000000000009");
        // Each tap toggles the agreement check. The first tap clears it so submit is refused, and
        // the second sets it again.
        click(card, R.id.tv_reg_readexplain);
        click(card, R.id.tv_commint);
        toast("您未勾选服务协议");
        click(card, R.id.tv_reg_readexplain);
        click(card, R.id.tv_commint);
        toast("验证通过");
        finished(card);
        assertEquals(25, shadowOf(card).getResultCode());

        CNetLoanActivity loan = row(quota, R.id.ll_net_loan, CNetLoanActivity.class);
        click(loan, R.id.tv_identity_ok);
        toast("请输入正确手机号码");
        type(loan, R.id.et_net_phone, "13935000027");
        click(loan, R.id.tv_identity_ok);
        finished(loan);
        assertEquals(31, shadowOf(loan).getResultCode());
        // The four auth values are joined so that one assert reports all of them on failure.
        assertEquals("1 1 1 1", u.auth("Education") + " " + u.auth("Dishonest") + " " + u.auth("Bank4element") + " "
                + u.auth("LoanQuery"));
    }

    /** A task whose login fails: the screen polls on while it logs in, then shows why; the row may be redone. */
    @Test
    public void failedLoginIsShown() throws Exception {
        State.User u = withBasicInfo("13935000028");
        // A 1.5 s login phase makes the phone form poll before the login failure comes back.
        DataApi.of(TestSupport.server()).loginMillis = 1500;
        CMyQuotaActivity quota = quota();
        CIdentityPhoneActivity phone = row(quota, R.id.ll_eva_operator, CIdentityPhoneActivity.class);
        type(phone, R.id.et_identity_phone, "13935000028");
        type(phone, R.id.et_service_pwd, "12345");
        TestSupport.longestTurnMillis = 0;
        click(phone, R.id.tv_to_identity);
        toast("服务密码错误，请重新输入");
        notKeptWaiting();
        assertEquals(-1, u.auth("MobilReport"));
        // A fresh quota screen reads the failed state, and its row still opens the phone form, so
        // the query can be redone.
        CMyQuotaActivity again = quota();
        assertEquals("认证失败", text(again, R.id.tv_eva_operator));
        click(again, R.id.ll_eva_operator);
        assertEquals(CIdentityPhoneActivity.class.getName(), started(again).getComponent().getClassName());
    }

    /** Taps the city in the loaded list and opens the certification screen it starts. */
    private static <T extends CBaseActivity> T city(SocialCitySeleActivity cities, String name, Class<T> screen) throws Exception {
        // The city list fills after a load, so the helper waits up to 10 s for the adapter before
        // looking at items.
        final ListView list = (ListView) cities.findViewById(R.id.country_lvcountry);
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        }, 10000));
        // Every item whose name matches is clicked. performItemClick is given no view, only the
        // position and id.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((CitySortModel) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(null, i, i);
            }
        }
        // follow opens the screen that the click started, which must be of the given class.
        return follow(cities, screen);
    }

    /**
     * Taps the quota row, opens the QR screen it starts and waits until the QR shows and is saved to the gallery;
     * the task logs in for a while first, so the screen polls.
     */
    private static <T extends CBaseActivity> ActivityController<T> qrShown(CMyQuotaActivity quota, int row, Class<T> screen,
            final int tip) throws Exception {
        click(quota, row);
        // Set after the row click but before the screen is built, so its task logs in for 1.5 s
        // and the screen has to poll.
        DataApi.of(TestSupport.server()).loginMillis = 1500;
        final ActivityController<T> c = Robolectric.buildActivity(screen, shadowOf(quota).getNextStartedActivity()).setup();
        // Zeroed after setup, so notKeptWaiting judges only the polling wait.
        TestSupport.longestTurnMillis = 0;
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) c.get().findViewById(R.id.iv_scan_code)).getDrawable() != null
                        && c.get().findViewById(tip).getVisibility() == View.VISIBLE;
            }
        }, 10000));
        notKeptWaiting();
        // The first broadcast must be the media scan for the saved QR, pointing at a file that is
        // not empty.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
        return c;
    }

    /** The user scans the QR elsewhere and comes back: the screen tells so and finishes, the status is done. */
    private static void scannedElsewhere(State.User u, ActivityController<? extends CBaseActivity> qr, int taskType,
            String told, String status) throws Exception {
        // scanQr marks the user's task of this type as scanned on the server and must report
        // success.
        assertTrue(DataApi.of(TestSupport.server()).scanQr(u.id, taskType));
        // Coming back to the screen makes it ask the task status, which is now done.
        qr.pause().resume();
        toast(told);
        finished(qr.get());
        assertEquals(27, shadowOf(qr.get()).getResultCode());
        assertEquals(1, u.auth(status));
    }

    /** Since the mark, the screen waited for its task without keeping the main thread (for a second or more). */
    private static void notKeptWaiting() {
        // longestTurnMillis is the longest single main-thread turn since it was zeroed. Any turn
        // of 1000 ms or more fails, and the message gives the time.
        assertTrue("the main thread was kept " + TestSupport.longestTurnMillis + " ms", TestSupport.longestTurnMillis < 1000);
    }

    /** The code screen the form starts once its task is made. */
    private static CIdentifyCodeJHActivity codeScreen(Activity form) throws Exception {
        // started asserts the form launched an activity; follow then builds it as the code screen.
        started(form);
        return follow(form, CIdentifyCodeJHActivity.class);
    }

    /** Submits the form, whose submit or status reply fails or can't be read: the wait ends and the user is told. */
    private static void submitFails(Activity form) throws Exception {
        // Earlier toasts are cleared so the net_tip check sees only this submit's.
        ShadowToast.reset();
        click(form, R.id.tv_commint);
        toast(form.getString(R.string.net_tip));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types the code on the code screen and submits it. */
    private static void submitCode(CIdentifyCodeJHActivity code, String text) {
        // The code is typed even over a value the screen filled itself.
        type(code, R.id.et_service_code, text);
        click(code, R.id.tv_submit);
    }
}
