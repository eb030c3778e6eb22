/*
 * Exercises My Quota's verification rows and the forms they open, with the VerifySteps helpers,
 * against the stub server. Statuses are either set directly in the server state or written by
 * submitting a form. My Quota is then given the form's result and must refresh the row.
 * lastIntent, copied right after row, is the intent that opened the form, later handed to
 * doneOnQuota with the form and the row's status view. Refusals are checked through toasts: local
 * checks, the server's own messages, and an expired session that sends the user to login.
 */
package com.velvaren.credit.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.login.CLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static com.velvaren.credit.activity.VerifySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My Quota's verification rows, the personal information, the contacts and the ID card photos. */
@RunWith(RobolectricTestRunner.class)
public class VerificationCentreTest {

    /** Each row shows its status, the rows behind the identity wait for it, a screen's result refreshes them. */
    @Test
    public void quotaRowsFollowTheStatuses() throws Exception {
        StubServer s = TestSupport.server();
        State.User u = TestSupport.loggedIn("13935000001");
        final CMyQuotaActivity quota = quota();
        assertEquals("未认证", text(quota, R.id.tv_self_identify));
        // Before the identity is verified, rows behind it only toast and open nothing.
        click(quota, R.id.ll_eva_operator);
        toast("请先认证个人身份信息");

        click(quota, R.id.ll_self_identify);
        Intent apply = shadowOf(quota).getNextStartedActivity();
        // Basic information is filled in directly and statuses are set: MobilReport -1 shows as
        // failed and Contact 2 as in progress. JD is never set, so it stays unverified.
        fillBasicInfo(u);
        s.state.setAuth(u, "MobilReport", -1);
        s.state.setAuth(u, "Contact", 2);
        // Result code 20 is the one the personal-information form sets on success, as
        // personalInformation asserts, and it makes My Quota reload the statuses.
        shadowOf(quota).receiveResult(apply, 20, null);
        shows(quota, R.id.tv_self_identify, "已认证");
        assertEquals("认证失败", text(quota, R.id.tv_eva_operator));
        assertEquals("认证中", text(quota, R.id.tv_other_info));
        assertEquals("未认证", text(quota, R.id.tv_jd_query));
        final String money = String.valueOf((int) u.basic.Money);
        // The quota figure animates, so each poll advances the clock 500 ms. The wait's result is
        // ignored; the assertion after it reports a mismatch.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return money.equals(text(quota, R.id.tv_quota_view));
            }
        }, 10000);
        assertEquals(money, text(quota, R.id.tv_quota_view));

        click(quota, R.id.ll_other_info);
        toast("认证中");
        // A failed operator check can be opened again; the in-progress contacts row above only
        // toasts.
        click(quota, R.id.ll_eva_operator);
        assertEquals(CIdentityPhoneActivity.class.getName(), started(quota).getComponent().getClassName());
    }

    /** The form with its pickers and the occupation's rows, the confirm dialog, then My Quota shows it done. */
    @Test
    public void personalInformation() throws Exception {
        State.User u = TestSupport.loggedIn("13935000003");
        CMyQuotaActivity quota = quota();
        ApplyLoanActivity form = row(quota, R.id.ll_self_identify, ApplyLoanActivity.class);
        // Copied at once, before anything else can replace it.
        Intent request = lastIntent;
        type(form, R.id.et_credit_name, "李四");
        type(form, R.id.et_credit_id, "440306199208151236");
        type(form, R.id.et_credit_money, "2000");
        click(form, R.id.ll_credit_education);
        pick("本科");
        click(form, R.id.ll_credit_social);
        pick("有社保有公积金");
        click(form, R.id.ll_credit_house);
        pick("有房，正在按揭");
        click(form, R.id.ll_credit_occupation);
        pick("学生");
        // Choosing student hides the income row; the worker choice below shows it with the
        // monthly-wage label.
        assertEquals(View.GONE, form.findViewById(R.id.rl_apply_income).getVisibility());
        click(form, R.id.ll_credit_occupation);
        pick("上班人群");
        assertEquals("月工资收入", text(form, R.id.apply_income));
        click(form, R.id.ll_credit_years);
        pick("1-3年");
        click(form, R.id.tv_commint);
        // With the worker choice, submitting without an income is refused.
        toast("请填写月工资收入");

        type(form, R.id.et_credit_income, "8000");
        click(form, R.id.tv_commint);
        // Submitting opens a confirm dialog showing the name; the data is sent only on confirm.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("李四", ((TextView) confirm.findViewById(R.id.tv_confirm_name)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();
        finished(form);
        assertEquals(20, shadowOf(form).getResultCode());
        State.BasicInfo b = u.basic;
        // Picked options are stored as numeric codes, while the income stays the typed text
        // "8000".
        assertEquals("李四 440306199208151236 1 3 2 2 2 8000", b.RealityName + " " + b.IdCard + " " + b.Level + " "
                + b.SocialSecurity + " " + b.House + " " + b.Career + " " + b.Years + " " + b.CareerOperate);
        doneOnQuota(quota, request, form, R.id.tv_self_identify);
    }

    /** A contact handed back by the contacts app, one typed in; an empty phone is refused. */
    @Test
    public void emergencyContacts() throws Exception {
        State.User u = withBasicInfo("13935000004");
        // The content provider is registered under the contacts authority, so the form's lookup of
        // the picked contact is answered from PhoneData.CONTACTS. Key "7" matches the id appended
        // to the returned URI.
        Robolectric.buildContentProvider(PhoneData.class).create("com.android.contacts");
        PhoneData.CONTACTS.put("7", new String[] {"王五", "13800138007"});
        CMyQuotaActivity quota = quota();
        PerfectActivity form = row(quota, R.id.ll_other_info, PerfectActivity.class);
        Intent request = lastIntent;
        click(form, R.id.iv_go_contact);
        Intent pickContact = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK + " " + ContactsContract.Contacts.CONTENT_URI,
                pickContact.getAction() + " " + pickContact.getData());
        shadowOf(form).receiveResult(pickContact, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("王五 13800138007", text(form, R.id.et_perfect_contact) + " " + text(form, R.id.et_perfect_contactphone1));
        click(form, R.id.ll_perfect_relation);
        pick("配偶");
        click(form, R.id.ll_perfect_contact2);
        pick("姐妹");
        type(form, R.id.et_perfect_contactname, "赵六");
        click(form, R.id.tv_commint);
        // The second contact has a name but no phone, so the submit is refused.
        toast("请输入手机号码");

        type(form, R.id.et_perfect_contactphone2, "13900139006");
        click(form, R.id.tv_commint);
        toast("提交成功");
        finished(form);
        // The relationships are stored as codes: the first pick gives 1 and the second gives 3.
        assertEquals("1 王五 13800138007 3 赵六 13900139006", u.basic.ContactRelationshipA + " " + u.basic.ContactPersonA + " "
                + u.basic.ContactMobileA + " " + u.basic.ContactRelationshipB + " " + u.basic.ContactPersonB + " " + u.basic.ContactMobileB);
        doneOnQuota(quota, request, form, R.id.tv_other_info);
    }

    /** Three photos from the gallery, none missing, uploaded; the row then shows the check done. */
    @Test
    public void idCardPhotos() throws Exception {
        State.User u = withBasicInfo("13935000005");
        CMyQuotaActivity quota = quota();
        CAuthenticationAty photos = row(quota, R.id.ll_identify_photo, CAuthenticationAty.class);
        Intent request = lastIntent;
        assertEquals("姓名：张三    身份证号：1101**********0013", text(photos, R.id.tv_auth_user));
        // Submitting with no photos names the front photo first.
        click(photos, R.id.tv_submit);
        toast("请上传身份证正面照片");

        File png = File.createTempFile("idcard", ".png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        for (int id : new int[] {R.id.iv_id_front, R.id.iv_id_back, R.id.iv_id_hand}) {
            click(photos, id);
            Intent gallery = shadowOf(photos).getNextStartedActivity();
            assertEquals("image/*", gallery.getType());
            shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        }
        click(photos, R.id.tv_submit);
        toast("提交成功，请等待审核");
        finished(photos);
        // The upload sets the IdCardImg status to 1.
        assertEquals(1, u.auth("IdCardImg"));
        doneOnQuota(quota, request, photos, R.id.tv_identify_photo);
    }

    /** The forms show what the server refuses (an ID number it rejects), and an expired session sends the user to log in. */
    @Test
    public void serverRefusalsAndExpiredSession() throws Exception {
        StubServer s = TestSupport.server();
        State.User u = TestSupport.loggedIn("13935000006");
        CMyQuotaActivity quota = quota();
        ApplyLoanActivity form = row(quota, R.id.ll_self_identify, ApplyLoanActivity.class);
        type(form, R.id.et_credit_name, "李四");
        type(form, R.id.et_credit_id, "440306199208151237");
        type(form, R.id.et_credit_money, "2000");
        type(form, R.id.et_credit_income, "5000");
        click(form, R.id.tv_commint);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The server rejects this ID number and its message is shown; nothing is stored on the
        // user.
        toast("身份证号码有误，请核对后重新输入");
        assertEquals(null, u.basic);

        // The same form is submitted again after the session has expired server-side. The user is
        // sent to login, and the stored user id becomes "-1".
        s.state.expireSession("13935000006");
        click(form, R.id.tv_commint);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        toast("登录已过期，请重新登录");
        started(form);
        assertEquals(CLoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("-1", CBaseActivity.sp.getUserId());
        // The callable is never true, so this just lets a second pass, giving My Quota time to
        // start anything before checking it started nothing.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 1000);
        assertNull("My Quota, under the form, asks for the user again", shadowOf(quota).getNextStartedActivity());
    }
}
