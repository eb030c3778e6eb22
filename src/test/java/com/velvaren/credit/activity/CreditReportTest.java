/*
 * Tests the credit-report screens against the stub bureau: registration, login, the KBA questions,
 * the query-code exchange and the SMS application. Each test first calls user(), which sets the
 * shared server and bureau fields the helpers rely on. Steps that are not the subject of a test
 * are done over HTTP through CreditBureauSteps. Asynchronous answers are awaited by polling the
 * stub: for a captcha newer than the last one seen, or for the next started activity. Each flow
 * ends by checking the activity chain finished and the user's ZxReport state on the stub.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.bean.UserBasicInfo;
import com.velvaren.credit.fragment.CreditLoginFragment;
import com.velvaren.credit.fragment.CreditRegisterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.CreditReportApi;
import stubserver.State;
import stubserver.StubServer;

import static com.velvaren.credit.activity.VerifySteps.finished;
import static com.velvaren.credit.login.AccountSteps.type;
import static com.velvaren.credit.login.AccountSteps.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The credit report: bureau registration, login and query code, KBA questions, SMS application. */
@RunWith(RobolectricTestRunner.class)
public class CreditReportTest {
    /**
     * Set by user(); null until a test calls it.
     */
    private StubServer server;
    private CreditReportApi bureau;

    /**
     * Must run before any other helper, since each one reads server or bureau.
     */
    private State.User user(String mobile) throws Exception {
        server = TestSupport.server();
        bureau = CreditReportApi.of(server);
        return TestSupport.loggedIn(mobile);
    }

    /** The report screen as the verification centre opens it, with the user's basic information, once its captcha came. */
    private CCreditReportActivity reportScreen(State.User u, int seq) throws Exception {
        // Gson builds the same bean the verification centre would pass. IdCard comes from
        // idNo(seq), so the seq must match the one used for the bureau account.
        UserBasicInfo info = new Gson().fromJson("{\"Result\":1,\"ReturnValue\":{\"Id\":7,\"RealityName\":\"张三\",\"IdCard\":\""
                + CreditBureauSteps.idNo(seq) + "\"}}", UserBasicInfo.class);
        Intent intent = new Intent().putExtra("userBasicInfo", info);
        // The text before the screen exists is remembered, so the wait below accepts only a
        // captcha this screen requested.
        String before = bureau.captchaText(u.id);
        CCreditReportActivity report = Robolectric.buildActivity(CCreditReportActivity.class, intent).setup().get();
        awaitCaptcha(u.id, before);
        return report;
    }

    /** The login tab, shown by its radio button, once its own captcha came. */
    private View loginTab(CCreditReportActivity report, State.User u) throws Exception {
        // Switching tabs requests a new captcha; waiting for one different from the current text
        // keeps the old one from being typed.
        String before = bureau.captchaText(u.id);
        report.findViewById(R.id.rbt_login).performClick();
        awaitCaptcha(u.id, before);
        return tab(report, CreditLoginFragment.class);
    }

    private static void logIn(View tab, String account, String pwd, String captcha) {
        type(tab, R.id.tv_credit_login_account, account);
        type(tab, R.id.tv_credit_login_psd, pwd);
        type(tab, R.id.et_verification_code, captcha);
        tab.findViewById(R.id.tv_credit_next).performClick();
    }

    /**
     * The first attached fragment of the type gives the tab's view; none shown fails the test.
     */
    private static <T extends Fragment> View tab(CCreditReportActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * getNextStartedActivity consumes the intent, so each poll keeps what it got in the array. The
     * wait's own result is ignored in favour of assertNotNull, which names the missing screen.
     */
    private static Intent awaitNext(final android.app.Activity a, final Class<?> next) throws Exception {
        final Intent[] started = new Intent[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(a).getNextStartedActivity();
                return started[0] != null;
            }
        }, 10000);
        assertNotNull(next.getSimpleName() + " not started", started[0]);
        assertEquals(next.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The last captcha issued to the user, after one newer than the given text (null: any) arrived. */
    private String awaitCaptcha(final int userId, final String older) throws Exception {
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String text = bureau.captchaText(userId);
                return text != null && !text.equals(older);
            }
        }, 10000));
        return bureau.captchaText(userId);
    }

    /** The send button after its code went out: disabled, counting down from 120 s. */
    private static void awaitCountdown(final TextView send) throws Exception {
        // Unclickable marks a code sent; the label is read before the clock moves, so it still
        // shows the full 120.
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !send.isClickable();
            }
        }, 10000));
        assertEquals("已发送(120)", send.getText().toString());
    }

    @Test
    public void registersNameIdThenLoginNamePasswordAndSmsCode() throws Exception {
        State.User u = user("13940110001");
        CCreditReportActivity report = reportScreen(u, 401);
        // Read after reportScreen's wait, so this is the register tab's current captcha.
        String captcha = bureau.captchaText(u.id);
        View tab = tab(report, CreditRegisterFragment.class);
        assertEquals("张三", ((TextView) tab.findViewById(R.id.et_credit_realname)).getText().toString());

        // Appending "x" makes the captcha wrong on every run.
        type(tab, R.id.et_verification_code, captcha + "x");
        tab.findViewById(R.id.tv_credit_next).performClick();
        untilToast("验证码输入错误，请重新输入");
        type(tab, R.id.et_verification_code, captcha);
        tab.findViewById(R.id.tv_credit_next).performClick();
        Intent next = awaitNext(report, CCreditRegisterActivity.class);

        CCreditRegisterActivity reg = Robolectric.buildActivity(CCreditRegisterActivity.class, next).setup().get();
        View root = reg.getWindow().getDecorView();
        type(root, R.id.et_credit_account, "ab");
        // Moving focus from the login-name field to the password field makes the short name "ab"
        // be checked and refused by toast.
        root.findViewById(R.id.et_credit_account).requestFocus();
        root.findViewById(R.id.et_credit_setpsd).requestFocus();
        untilToast("登录名由6-16位字母、数字或_/-组成");
        reg.findViewById(R.id.tv_credit_confirm).performClick();
        untilToast("您的登录名不合法");

        type(root, R.id.et_credit_account, "zxuser40");
        type(root, R.id.et_credit_setpsd, "abc12345");
        // The confirmation differs from the password by its last digit.
        type(root, R.id.et_credit_repsd, "abc12346");
        type(root, R.id.et_credit_email, "zx40@example.com");
        type(root, R.id.et_credit_phone, "13940110001");
        reg.findViewById(R.id.tv_credit_confirm).performClick();
        untilToast("密码不一致");

        type(root, R.id.et_credit_repsd, "abc12345");
        final TextView resend = (TextView) reg.findViewById(R.id.resend);
        resend.performClick();
        awaitCountdown(resend);
        // The code the stub bureau issued to this mobile.
        type(root, R.id.et_tel_code, bureau.smsCode("13940110001"));
        reg.findViewById(R.id.tv_credit_confirm).performClick();
        finished(reg);
        finished(report);
        // A fresh bureau login of the new account answers 23007, the code that sends the app to
        // the KBA questions.
        assertEquals("23007", CreditBureauSteps.login(server, u, "zxuser40", "abc12345").get("errorCode").getAsString());
    }

    @Test
    public void logsInAndExchangesTheQueryCodeForTheReport() throws Exception {
        State.User u = user("13940110002");
        // Registration and the KBA pass are done over HTTP, so the bureau already holds a query
        // code for the user.
        CreditBureauSteps.register(server, u, "zxuser41", "abc12345", "13940110002", 411);
        CreditBureauSteps.passKba(server, u, CreditBureauSteps.login(server, u, "zxuser41", "abc12345"));
        String queryCode = bureau.queryCode(u.id);

        CCreditReportActivity report = reportScreen(u, 411);
        View tab = loginTab(report, u);
        String captcha = bureau.captchaText(u.id);
        logIn(tab, "zxuser41", "abc12345", captcha + "x");
        untilToast("验证码输入错误，请重新输入");
        logIn(tab, "zxuser41", "abc12345", captcha);
        // A login with the right captcha leads to the query-code screen.
        Intent next = awaitNext(report, CEnquiryCreditReportaAty.class);

        CEnquiryCreditReportaAty enquiry = Robolectric.buildActivity(CEnquiryCreditReportaAty.class, next).setup().get();
        enquiry.findViewById(R.id.tv_credit_next).performClick();
        // Submitting with an empty query code is refused locally.
        assertEquals("请输入查询码", ShadowToast.getTextOfLatestToast());
        type(enquiry.getWindow().getDecorView(), R.id.tv_credit_query_code, queryCode);
        enquiry.findViewById(R.id.tv_credit_next).performClick();
        untilToast("已提交认证");
        finished(enquiry);
        finished(report);
        // The user's ZxReport state on the stub is 1 after the exchange.
        assertEquals(1, u.auth("ZxReport"));
    }

    /** The list scrolled to the question at the position, and its row (the screen holds two or three). */
    private static View row(ListView list, int position) {
        // setSelection scrolls to the row and idling lays it out. The child index is relative to
        // the first visible row because the list holds only a few rows.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void answer(ListView list, int position, String option) {
        // The option is 1-based, so "1" clicks the radio group's child 0.
        View row = row(list, position);
        // an unanswered question shows no choice, also on a row the list recycled
        assertEquals(-1, ((RadioGroup) row.findViewById(R.id.rg_answer)).getCheckedRadioButtonId());
        ((RadioGroup) row.findViewById(R.id.rg_answer)).getChildAt(Integer.parseInt(option) - 1).performClick();
    }

    @Test
    public void answersTheQuestionsCarriedInTheLoginAnswer() throws Exception {
        State.User u = user("13940110003");
        CreditBureauSteps.register(server, u, "zxuser42", "abc12345", "13940110003", 421);
        JsonObject login = CreditBureauSteps.login(server, u, "zxuser42", "abc12345");
        assertEquals("23007", login.get("errorCode").getAsString());

        // The whole login answer is passed as "content", as the login tab hands it on.
        Intent intent = new Intent().putExtra("content", login.toString());
        CAnswerQuestionsAty questions = Robolectric.buildActivity(CAnswerQuestionsAty.class, intent).setup().get();
        ListView list = (ListView) questions.findViewById(R.id.lv_answer_question);
        // The login answer carries five questions.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("您的出生年份是？", ((TextView) row(list, 0).findViewById(R.id.tv_question)).getText().toString());

        List<String> answers = bureau.kbaAnswers(u.id);
        // Only the first four are answered, so submitting must be refused.
        for (int i = 0; i < 4; i++) {
            answer(list, i, answers.get(i));
        }
        questions.findViewById(R.id.tv_answer_submit).performClick();
        untilToast("请回答全部问题");

        answer(list, 4, answers.get(4));
        questions.findViewById(R.id.tv_answer_submit).performClick();
        awaitNext(questions, CApplyQueryCodeResultAty.class);
        assertNotNull(bureau.queryCode(u.id));
        // The query code goes out by SMS to the registered mobile.
        assertTrue(bureau.lastSms("13940110003").contains(bureau.queryCode(u.id)));
    }

    @Test
    public void appliesForTheQueryCodeWithTheSmsCode() throws Exception {
        State.User u = user("13940110004");
        CreditBureauSteps.register(server, u, "zxuser43", "abc12345", "13940110004", 431);
        CreditBureauSteps.passKba(server, u, CreditBureauSteps.login(server, u, "zxuser43", "abc12345"));
        // Downloading the report with the query code moves the account on; the next login answers
        // 23022 instead of 23007.
        CreditBureauSteps.get(server, u, "ZxDownloadReport", "tradeCode", bureau.queryCode(u.id));
        assertEquals("23022", CreditBureauSteps.login(server, u, "zxuser43", "abc12345").get("errorCode").getAsString());

        CApplyQueryCodeAty apply = Robolectric.buildActivity(CApplyQueryCodeAty.class).setup().get();
        // Submitting with no SMS code is refused locally.
        apply.findViewById(R.id.tv_credit_submit).performClick();
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());

        TextView resend = (TextView) apply.findViewById(R.id.resend);
        resend.performClick();
        awaitCountdown(resend);
        // One second on the main looper clock takes the countdown from 120 to 119.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("已发送(119)", resend.getText().toString());

        type(apply.getWindow().getDecorView(), R.id.et_tel_code, bureau.smsCode("13940110004"));
        apply.findViewById(R.id.tv_credit_submit).performClick();
        awaitNext(apply, CApplyQueryCodeResultAty.class);
        finished(apply);
        assertNotNull(bureau.queryCode(u.id));
    }

    @Test
    public void loginRoutesByTheBureauAccountsStage() throws Exception {
        State.User u = user("13940110005");
        CreditBureauSteps.register(server, u, "zxuser45", "abc12345", "13940110005", 451);
        CCreditReportActivity report = reportScreen(u, 451);
        View tab = loginTab(report, u);
        // The wrong password is refused by the bureau and shown as a toast.
        logIn(tab, "zxuser45", "abc99999", bureau.captchaText(u.id));
        untilToast("登录名或密码错误");

        logIn(tab, "zxuser45", "abc12345", bureau.captchaText(u.id));
        // The right password routes to the questions screen, and the login answer rides in its
        // "content" extra.
        Intent questions = awaitNext(report, CAnswerQuestionsAty.class);
        JsonObject content = JsonParser.parseString(questions.getStringExtra("content")).getAsJsonObject();
        assertEquals("23007", content.get("errorCode").getAsString());

        // the answers wait for the bureau's review: a login meanwhile shows the application's result page
        bureau.reviewMillis = 60000;
        try {
            CreditBureauSteps.passKba(server, u, content);
        } finally {
            bureau.reviewMillis = 0;
        }
        // Tapping the captcha image asks for a new one; awaitCaptcha waits until its text differs
        // from the used one.
        String used = bureau.captchaText(u.id);
        tab.findViewById(R.id.iv_verification_code).performClick();
        logIn(tab, "zxuser45", "abc12345", awaitCaptcha(u.id, used));
        awaitNext(report, CApplyQueryCodeResultAty.class);
        finished(report);
        // While the answers wait for review, the user's ZxReport state on the stub is 2.
        assertEquals(2, u.auth("ZxReport"));
    }
}
