/*
 * Drives the profile screen's logout through the confirmation dialog, opening it twice on the same
 * activity. logoutDialog taps the back button, takes the latest dialog and checks its question
 * text. The test first cancels and checks that the stored user id is kept. It then confirms and
 * checks that the stored id becomes "-1", the temporary password and name become empty, the last
 * broadcast carries the logout action, the login screen is started and the profile screen
 * finishes. Cancel must come first, because confirming finishes the activity.
 */
package com.velvaren.credit.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.bean.UserInfo;
import com.velvaren.credit.login.CLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.State;

import static com.velvaren.credit.login.AccountSteps.click;
import static com.velvaren.credit.login.AccountSteps.sp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out from the profile screen: the dialog, the stored user cleared, the loginout broadcast, the login screen. */
@RunWith(RobolectricTestRunner.class)
public class CPersonActivityLogoutTest {

    private static Dialog logoutDialog(CPersonActivity a) {
        // The dialog is found only as the latest one shown, so this tap must be what raises it; a
        // later dialog would be returned instead.
        click(a.getWindow().getDecorView(), R.id.login_backBtn);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("确定要退出登录吗？", ((TextView) d.findViewById(R.id.tv_login_content)).getText().toString());
        return d;
    }

    @Test
    public void cancelKeepsTheUserAndConfirmLogsOut() throws Exception {
        // The stub user's id is what the stored user id must still equal after cancelling.
        State.User u = TestSupport.loggedIn("13607120001");
        UserInfo info = new UserInfo();
        info.setName(u.name);
        info.setMobile(u.mobile);
        // The user reaches the screen in the "userInfo" extra, built from the stub user's name and
        // mobile.
        CPersonActivity a = Robolectric.buildActivity(CPersonActivity.class,
                new Intent().putExtra("userInfo", info)).setup().get();

        Dialog d = logoutDialog(a);
        click(d.getWindow().getDecorView(), R.id.tv_login_cancel);
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        assertEquals(String.valueOf(u.id), sp().getUserId());

        d = logoutDialog(a);
        click(d.getWindow().getDecorView(), R.id.tv_sure_action);
        assertFalse(d.isShowing());
        assertEquals("-1", sp().getUserId());
        assertEquals("", sp().getTempPasswd());
        assertEquals("", sp().getName());
        // Only the last broadcast is checked, so earlier broadcasts do not affect the result; an
        // empty list would throw before the action is compared.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.yod.movie.all.loginout", sent.get(sent.size() - 1).getAction());
        assertEquals(CLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
