/*
 * Walks the four-step real-name identity flow from the main screen's [My] tab against the stub
 * server. Each screen is built from the intent the previous one started, taken off the list and
 * class-checked by ProfileScreens.next, so the steps must run in order and each started intent is
 * used once. The first pass submits an ID number another account already holds, ends on the
 * failure screen, and leaves the user's ID unset. The second reaches step four and stores the name
 * and ID. The last opens the verified identity with the number masked.
 */
package com.velvaren.credit.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static com.velvaren.credit.activity.MarketSteps.await;
import static com.velvaren.credit.activity.ProfileScreens.next;
import static com.velvaren.credit.activity.ProfileScreens.shows;
import static com.velvaren.credit.activity.VerifySteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Real-name identity in four steps from the [My] tab, its failure screen, and the verified identity. */
@RunWith(RobolectricTestRunner.class)
public class IdentityStepsTest {

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Building the activity with the started intent passes on its extras as the app would.
        // next() also asserts that the intent targets this class.
        return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
    }

    /** The header's identity label tapped once the header shows it. */
    private static void tapIdentity(CMainActivity main, String label) throws Exception {
        TextView identify = (TextView) main.findViewById(R.id.tv_identify_auth);
        // The header loads the status on its own, so the label is awaited first. Awaiting "已认证"
        // later also proves the header was refreshed. The started intent is only peeked, so the
        // following open() still finds it.
        await(shows(identify, label));
        identify.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
    }

    private static void awaitFinishing(final Activity... screens) throws Exception {
        // True only once every given screen is finishing. The test uses it to check that one
        // button closes the whole chain of steps, not just its own screen.
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (Activity a : screens) {
                    if (!a.isFinishing()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private static void enter(CIdentitySecActivity sec, String name, String id) {
        ((EditText) sec.findViewById(R.id.et_idty_account_name)).setText(name);
        ((EditText) sec.findViewById(R.id.et_idty_cred_num)).setText(id);
        // Both fields are set before the tap, so each tap is checked against the toast it leaves.
        sec.findViewById(R.id.tv_identity_secstep).performClick();
    }

    /** Taps the third step's submit and waits for the screen it opens. */
    private static void submit(final CIdentityThirdActivity third) throws Exception {
        third.findViewById(R.id.tv_identity_thirdstep).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(third).peekNextStartedActivity() != null;
            }
        });
    }

    @Test
    public void identityIsCheckedRefusedThenVerifiedAndShown() throws Exception {
        StubServer s = TestSupport.server();
        State.User u = TestSupport.loggedIn("13572460009");
        // This other account holds the same ID number that is entered at step two, which is why
        // the first submission is refused.
        State.User other = s.state.newUser("13572460010", "abc12345");
        other.realityName = "李四";
        other.idCard = "44030419900307123X";
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_my).performClick();

        // an ID number that another account already verified: the failure screen
        tapIdentity(main, "去实名");
        CIdentityFirstActivity first = open(main, CIdentityFirstActivity.class);
        first.findViewById(R.id.tv_identity_firstep).performClick();
        CIdentitySecActivity sec = open(first, CIdentitySecActivity.class);
        // Empty name with a valid ID: refused with the name toast.
        enter(sec, "", "44030419900307123X");
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        // An ID differing only in its last character is refused as wrong.
        enter(sec, "王五", "440304199003071231");
        assertEquals("您输入的身份证有误", ShadowToast.getTextOfLatestToast());
        enter(sec, "王五", "44030419900307123X");
        // The ID field regroups the digits with spaces, 6 then 8 then 4: "44030419900307123X"
        // shows as "440304 19900307 123X".
        assertEquals("440304 19900307 123X", ((EditText) sec.findViewById(R.id.et_idty_cred_num)).getText().toString());
        CIdentityThirdActivity third = open(sec, CIdentityThirdActivity.class);
        assertEquals("王五", ((TextView) third.findViewById(R.id.tv_iden_name)).getText().toString());
        submit(third);
        CIdentityFailureActivity failure = open(third, CIdentityFailureActivity.class);
        // The failure screen shows the server's refusal text as a toast.
        toast("该身份证已被其他账号认证");
        failure.findViewById(R.id.tv_go_perinfo).performClick();
        awaitFinishing(first, sec, third, failure);
        // The refusal stores nothing on the user.
        assertNull(u.idCard);

        // a valid ID of the user's own: step 4, whose button closes the steps and refreshes the header
        shadowOf(main).clearNextStartedActivities();
        tapIdentity(main, "去实名");
        first = open(main, CIdentityFirstActivity.class);
        first.findViewById(R.id.tv_identity_firstep).performClick();
        sec = open(first, CIdentitySecActivity.class);
        enter(sec, "王五", "310115198506152415");
        third = open(sec, CIdentityThirdActivity.class);
        assertEquals("310115 19850615 2415", ((TextView) third.findViewById(R.id.tv_iden_num)).getText().toString());
        submit(third);
        CIdentityFourActivity four = open(third, CIdentityFourActivity.class);
        // Only after a successful submit does the server state hold the name and ID.
        assertEquals("王五", u.realityName);
        assertEquals("310115198506152415", u.idCard);
        // Step four's button closes all four screens and refreshes the header, which the next
        // tapIdentity waits on through the "已认证" label.
        four.findViewById(R.id.tv_identity_forstep).performClick();
        awaitFinishing(first, sec, third, four);

        // the verified label opens the identity, the ID number masked
        tapIdentity(main, "已认证");
        CShowIdentityAuthInfoActivity shown = open(main, CShowIdentityAuthInfoActivity.class);
        assertEquals("王五", ((TextView) shown.findViewById(R.id.authentication_name)).getText().toString());
        // Only the first five and last three characters of "310115198506152415" stay visible; the
        // rest are starred.
        assertEquals("31011***********415", ((TextView) shown.findViewById(R.id.authentication_info)).getText().toString());
    }
}
