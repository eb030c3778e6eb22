/*
 * Drives the profile's phone flows through the screens against the stub server and checks the user
 * record it holds. The first test walks the three-step login-phone change. Each screen is started
 * for result from the one before. The captured intents are replayed to build the next screen and
 * later carry each result back, so the chain closes in reverse. The second test clears the bound
 * phone both on the server and in local preferences, then binds a new one. Codes are read from the
 * stub's state after polling for them, because sending is asynchronous.
 */
package com.velvaren.credit.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static com.velvaren.credit.activity.MarketSteps.await;
import static com.velvaren.credit.activity.ProfileScreens.next;
import static com.velvaren.credit.activity.ProfileScreens.openPerson;
import static com.velvaren.credit.activity.VerifySteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change the login phone in three steps, and bind a phone when none is bound. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

    /**
     * A polling condition for await: true once the stub's state holds a code issued to this
     * mobile.
     */
    private static Callable<Boolean> codeSentTo(final StubServer s, final String mobile) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return s.state.lastCode(mobile) != null;
            }
        };
    }

    @Test
    public void loginPhoneChangesInThreeSteps() throws Exception {
        final StubServer s = TestSupport.server();
        // The user logs in with a mobile, so the profile reports the phone as bound.
        State.User u = TestSupport.loggedIn("13572460005");
        ActivityController<CPersonActivity> personScreen = openPerson();
        CPersonActivity person = personScreen.get();
        assertEquals("已绑定", ((TextView) person.findViewById(R.id.bind_status)).getText().toString());
        person.findViewById(R.id.bind_modify_phone).performClick();
        // The captured IntentForResult serves twice: its intent builds step 1, and it is handed
        // back at the end so the profile receives step 1's result.
        ShadowActivity.IntentForResult toFirst = shadowOf(person).getNextStartedActivityForResult();

        // step 1: the code goes to the current phone
        CModifyLoginPhoneFirstActivity first = Robolectric.buildActivity(CModifyLoginPhoneFirstActivity.class, toFirst.intent).setup().get();
        assertEquals("13572460005", ((TextView) first.findViewById(R.id.tv_login_md_oldphone)).getText().toString());
        // Pressing next before any code was requested only shows the get-code prompt.
        first.findViewById(R.id.login_modify_step).performClick();
        assertEquals(first.getString(R.string.regpage_txt_getcode), ShadowToast.getTextOfLatestToast());
        first.findViewById(R.id.login_modify_unbindres_code).performClick();
        await(codeSentTo(s, "13572460005"));
        ((EditText) first.findViewById(R.id.login_modify_unbind_code)).setText(s.state.lastCode("13572460005"));
        first.findViewById(R.id.login_modify_step).performClick();
        // Step 2 is started for result, so its result can be fed back to step 1 later.
        ShadowActivity.IntentForResult toSec = shadowOf(first).getNextStartedActivityForResult();

        // step 2: the new phone and its code
        CModifyLoginPhoneSecActivity sec = Robolectric.buildActivity(CModifyLoginPhoneSecActivity.class, toSec.intent).setup().get();
        EditText phone = (EditText) sec.findViewById(R.id.login_modify_newphone);
        // A ten-digit number is refused with a toast before any code is requested.
        phone.setText("2357246000");
        sec.findViewById(R.id.login_modify_resend_code).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13572460006");
        sec.findViewById(R.id.login_modify_resend_code).performClick();
        await(codeSentTo(s, "13572460006"));
        ((EditText) sec.findViewById(R.id.login_modify_identify_code)).setText("000000".equals(s.state.lastCode("13572460006")) ? "111111" : "000000");
        // The code typed just above is whichever of "000000" or "111111" differs from the issued
        // one, so this attempt is rejected every time.
        sec.findViewById(R.id.login_modify_step1).performClick();
        toast("新手机号验证码错误或已过期");
        ((EditText) sec.findViewById(R.id.login_modify_identify_code)).setText(s.state.lastCode("13572460006"));
        sec.findViewById(R.id.login_modify_step1).performClick();
        toast("修改登陆手机号成功");
        // The stub moved the same user record to the new number rather than creating another.
        assertEquals("13572460006", u.mobile);
        assertSame(u, s.state.byMobile("13572460006"));

        // step 3 shows the new phone and returns by itself; the chain closes back to the profile
        ShadowActivity.IntentForResult toThird = shadowOf(sec).getNextStartedActivityForResult();
        CModifyOpenAccPhoneThirdActivity third = Robolectric.buildActivity(CModifyOpenAccPhoneThirdActivity.class, toThird.intent).setup().get();
        assertEquals("13572460006", ((TextView) third.findViewById(R.id.openacc_modifyphone)).getText().toString());
        // Advancing the main looper clock by 10 s lets the third screen's delayed finish run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(third.isFinishing());
        // Robolectric does not route results between activities by itself. Each receiveResult
        // hands a child's result code and intent to its parent, and each parent is expected to
        // finish in turn.
        shadowOf(sec).receiveResult(toThird.intent, shadowOf(third).getResultCode(), shadowOf(third).getResultIntent());
        assertTrue(sec.isFinishing());
        shadowOf(first).receiveResult(toSec.intent, shadowOf(sec).getResultCode(), shadowOf(sec).getResultIntent());
        assertTrue(first.isFinishing());
        shadowOf(person).receiveResult(toFirst.intent, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
        // Pausing and resuming makes the profile read the phone again.
        personScreen.pause().resume();
        assertEquals("13572460006", ((TextView) person.findViewById(R.id.person_phone)).getText().toString());
    }

    @Test
    public void phoneIsBoundWhenNoneIs() throws Exception {
        final StubServer s = TestSupport.server();
        State.User u = TestSupport.loggedIn("13572460007");
        // Both the server record and the locally cached phone are cleared, so the profile reports
        // no phone bound.
        u.mobile = null;
        CBaseActivity.sp.setPhoneNumber("");
        CPersonActivity person = openPerson().get();
        assertEquals("未绑定", ((TextView) person.findViewById(R.id.bind_status)).getText().toString());
        person.findViewById(R.id.bind_modify_phone).performClick();
        CBindAndModifyPhoneActivity bind = Robolectric.buildActivity(CBindAndModifyPhoneActivity.class,
                next(person, CBindAndModifyPhoneActivity.class)).setup().get();

        EditText phone = (EditText) bind.findViewById(R.id.et_bind_phoneno);
        EditText code = (EditText) bind.findViewById(R.id.bind_identifying_code);
        // Ten digits again: the resend button shows the phone-number reminder and sends nothing.
        phone.setText("1357246000");
        bind.findViewById(R.id.bind_resend).performClick();
        assertEquals(bind.getString(R.string.regpage_txtremider_phone), ShadowToast.getTextOfLatestToast());
        phone.setText("13572460008");
        // Next without a requested code gives the same get-code prompt as in the change flow.
        bind.findViewById(R.id.tv_next_step).performClick();
        assertEquals(bind.getString(R.string.regpage_txt_getcode), ShadowToast.getTextOfLatestToast());
        bind.findViewById(R.id.bind_resend).performClick();
        await(codeSentTo(s, "13572460008"));
        code.setText("000000".equals(s.state.lastCode("13572460008")) ? "111111" : "000000");
        // The code differs from the issued one; the expected answer is a request-error toast, and
        // the user stays without a mobile.
        bind.findViewById(R.id.tv_next_step).performClick();
        toast("网络请求异常");
        assertNull(u.mobile);
        code.setText(s.state.lastCode("13572460008"));
        // With the issued code, the bind succeeds and the server record takes the new number.
        bind.findViewById(R.id.tv_next_step).performClick();
        toast("绑定成功");
        assertEquals("13572460008", u.mobile);
    }
}
