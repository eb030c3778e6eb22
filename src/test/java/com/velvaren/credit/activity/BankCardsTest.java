/*
 * Drives the bank-card screens against the StubServer from TestSupport: a logged-in user opens the
 * My tab's bank row, and the tests check which screen that row leads to, fill the binding form
 * field by field, and then set a default card and unbind one from the list. Robolectric only
 * records a started activity and does not launch it, so each screen is started by hand from the
 * intent the previous one fired, and its result is handed back with answer. The assertions check
 * both what the views show and what the server's State holds afterwards.
 */
package com.velvaren.credit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.view.picker.CityPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.State;

import static com.velvaren.credit.activity.MarketSteps.await;
import static com.velvaren.credit.activity.MarketSteps.card;
import static com.velvaren.credit.activity.MarketSteps.find;
import static com.velvaren.credit.activity.MarketSteps.hasItems;
import static com.velvaren.credit.activity.MarketSteps.loaded;
import static com.velvaren.credit.activity.MarketSteps.nextIntent;
import static com.velvaren.credit.activity.MarketSteps.start;
import static com.velvaren.credit.activity.MarketSteps.text;
import static com.velvaren.credit.activity.MarketSteps.topWindow;
import static com.velvaren.credit.login.AccountSteps.untilToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Open "my bank cards", bind a card, set the default and unbind. */
@RunWith(RobolectricTestRunner.class)
public class BankCardsTest {

    /** What the [My] bank row opens for the user logged in now (after getuser answers). */
    static Intent myBankRow(boolean hasCards) throws Exception {
        // A fresh main activity is built on each call, so it reads whichever user was stored last
        // by TestSupport.loggedIn or verifiedUser; setup() takes it through create, start and
        // resume.
        final CMainActivity main = Robolectric.buildActivity(CMainActivity.class).setup().get();
        main.findViewById(R.id.tab_rb_my).performClick();
        // With cards, the test first waits for the fragment's "bankCardList" load, so the row's
        // tap is decided with the list already in hand.
        if (hasCards) {
            await(loaded(main.cMyFragment, "bankCardList"));
        }
        main.findViewById(R.id.rl_my_bank).performClick();
        // The tap may start the next screen only after a server answer, so the test polls until
        // Robolectric has recorded a started activity instead of reading it at once.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        return nextIntent(main);
    }

    /**
     * Keeps only the part after the last dot of the short class name, e.g.
     * ".activity.CBindBankActivity" becomes "CBindBankActivity".
     */
    static String screen(Intent i) {
        return i.getComponent().getShortClassName().replaceFirst("^.*\\.", "");
    }

    /** Hands a screen's result back to the screen that asked for it. */
    static void answer(Activity from, Activity to, Intent asked) {
        // The result code and data are whatever from set with setResult; asked must be the very
        // intent that to started from, so that its request code matches.
        shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Clicks the first row whose adapter item equals name, so a row matches only when its item is
     * a String equal to it; when nothing matches, such as a city the picker lacks, it throws an
     * AssertionError carrying that name.
     */
    static void tapName(ListView l, String name) {
        for (int i = 0; i < l.getCount(); i++) {
            if (name.equals(l.getAdapter().getItem(i))) {
                // A null view is passed, so the listener gets position and id i but no row view.
                l.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void theBankRowFollowsIdentityAndCards() throws Exception {
        // This user is logged in but not verified, so the row leads to identity verification
        // first.
        TestSupport.loggedIn("13900600001");
        assertEquals("CIdentityFirstActivity", screen(myBankRow(false)));
        // A second user, verified and with one default card: the row now opens the card list with
        // setFlag 0, unlike the 1 that the loan confirm screen passes when it asks for a card to
        // be picked.
        State.User u = MarketSteps.verifiedUser("13900600002");
        card(u, "9601", "1", "6222020200112233445", true);
        Intent shown = myBankRow(true);
        assertEquals("CShowHadBankActivity 0", screen(shown) + " " + shown.getIntExtra("setFlag", -1));
    }

    @Test
    public void bindACard() throws Exception {
        State.User u = MarketSteps.verifiedUser("13900600003");
        // A verified user without cards gets the no-bank screen, whose select row leads on to the
        // binding form.
        Intent noBank = myBankRow(false);
        assertEquals("CBindNoBankActivity", screen(noBank));
        final CBindNoBankActivity nb = start(CBindNoBankActivity.class, noBank);
        nb.findViewById(R.id.rl_select_bank).performClick();
        final CBindBankActivity b = start(CBindBankActivity.class, nextIntent(nb));
        View v = b.getWindow().getDecorView();
        assertEquals("张三", text(v, R.id.tv_account_name));
        b.findViewById(R.id.img_combank_tip).performClick();
        assertEquals(b.getString(R.string.open_account_tip), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_content));
        // Tapping next with nothing chosen stops at the first missing field, which is the bank.
        b.findViewById(R.id.tv_add_step).performClick();
        assertEquals("请选择绑卡银行", ShadowToast.getTextOfLatestToast());

        // the bank
        b.findViewById(R.id.ll_sele_bank).performClick();
        // The intent is kept so that answer can return the chosen bank under its request code.
        Intent askBank = nextIntent(b);
        CSelectBankActivity sel = start(CSelectBankActivity.class, askBank);
        ((GridView) sel.findViewById(R.id.gv_bank)).performItemClick(null, 7, 7);
        // Tile 7 is 招商银行, and the finished bind stores that bank as BankId 8.
        answer(sel, b, askBank);
        assertEquals("招商银行", text(v, R.id.tv_sele_bank));
        // With a bank chosen but no province and city, the sub-branch row refuses to open.
        b.findViewById(R.id.ll_sub_bank).performClick();
        assertEquals("请选择省份和城市", ShadowToast.getTextOfLatestToast());

        // province and city
        b.findViewById(R.id.ll_pro_city).performClick();
        // The city picker shows in a popup window, so it is looked up under the topmost window and
        // not among the activity's views.
        View pop = topWindow(b);
        CityPicker picker = find(pop, CityPicker.class);
        // The province must be tapped first, because picking it fills the second list with that
        // province's cities.
        tapName((ListView) picker.getChildAt(0), "广东省");
        tapName((ListView) picker.getChildAt(1), "深圳市");
        pop.findViewById(R.id.Select_City_Ok).performClick();
        // Choosing the city also fills in the bank's city-branch address; the screen joins
        // province and city with two spaces.
        assertEquals("广东省  深圳市 招商银行深圳市分行", text(v, R.id.tv_pro_city) + " " + text(v, R.id.tv_bank_adress));

        // the sub-branch
        b.findViewById(R.id.ll_sub_bank).performClick();
        Intent askBranch = nextIntent(b);
        CSubBankAddressActivity sub = start(CSubBankAddressActivity.class, askBranch);
        ListView branches = (ListView) sub.findViewById(R.id.subbank_listview);
        // The branches come from the server, so the test waits until the list holds eight rows
        // before it clicks one.
        await(hasItems(branches, 8));
        branches.performItemClick(branches.getAdapter().getView(1, null, branches), 1, 1);
        answer(sub, b, askBranch);
        assertEquals("招商银行深圳人民路支行", text(v, R.id.tv_sub_bank));

        // the number: too short, too long (the stand-in refuses it), then in full (shown in groups of four)
        TextView number = (TextView) b.findViewById(R.id.et_combank_num);
        // Eight digits fail the local length check before any request is made, so the toast can be
        // read at once.
        number.setText("6225 8802");
        b.findViewById(R.id.tv_add_step).performClick();
        assertEquals("银行卡号位数错误，请输入至少16位卡号", ShadowToast.getTextOfLatestToast());
        // Twenty digits pass the local check, but the server refuses them, so untilToast waits for
        // its answer; the loading layer must be hidden again afterwards.
        number.setText("62258802112233445566");
        b.findViewById(R.id.tv_add_step).performClick();
        untilToast("银行卡号有误，请输入16~19位储蓄卡号");
        assertEquals(View.GONE, b.findViewById(R.id.layout_loading).getVisibility());
        // With sixteen digits, the field's formatting splits them into groups of four as soon as
        // they are set.
        number.setText("6225880211223344");
        assertEquals("6225 8802 1122 3344", number.getText().toString());
        b.findViewById(R.id.tv_add_step).performClick();
        untilToast("绑卡成功");
        assertEquals(true, b.isFinishing());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return nb.isFinishing();  // told by the "bindsuccess" broadcast
            }
        });
        // The server's first card holds what was sent: bank 8, the digits without spaces, and the
        // province, city and address that were picked.
        State.Card k = u.cards.get(0);
        assertEquals("8 6225880211223344 广东省 深圳市 招商银行深圳市分行 true", k.BankId + " " + k.BankCardNumber + " "
                + k.ProvinceName + " " + k.CityName + " " + k.BankAddress + " " + k.IsDefault);
    }

    @Test
    public void setTheDefaultAndUnbind() throws Exception {
        // Two cards, the first one default; the list shows each number masked down to its first
        // four and last three digits.
        State.User u = MarketSteps.verifiedUser("13900600004");
        card(u, "9611", "1", "6222020200112233445", true);
        card(u, "9612", "8", "6225880211223344", false);
        final CShowHadBankActivity a = start(CShowHadBankActivity.class, myBankRow(true));
        final ListView l = (ListView) a.findViewById(R.id.hadbank_listview);
        assertEquals("中国工商银行 6222*********445 已默认", shown(l, 0));
        assertEquals("招商银行 6225*********344 设置默认", shown(l, 1));

        // Making the second card default swaps the flags, both on screen and on the server.
        row(l, 1).findViewById(R.id.tv_setDefault).performClick();
        untilToast("设置默认银行卡成功");
        assertEquals("招商银行 6225*********344 已默认", shown(l, 1));
        assertEquals("false true", u.cards.get(0).IsDefault + " " + u.cards.get(1).IsDefault);

        // a long press offers the unbinding (and leaves the list open)
        View first = row(l, 0);
        // The long press is built by hand: a down event, then the main clock is moved past the
        // long-press timeout plus 100 ms so the long-click fires, then an up event with the same
        // down time.
        long t = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        first.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press must not count as a tap, because a tap closes the list.
        assertEquals(false, a.isFinishing());
        // The popup's confirm button unbinds the first card; the list reloads with the remaining
        // card, which is now the default.
        topWindow(a).findViewById(R.id.tv_delate_next).performClick();
        untilToast("解绑银行卡成功");
        assertEquals(1, l.getChildCount());
        assertEquals("9612", u.cards.get(0).Id);
        assertEquals("招商银行 6225*********344 已默认", shown(l, 0));

        // The add icon opens the binding form directly, without the no-bank screen.
        a.findViewById(R.id.img_bank_add).performClick();
        assertEquals("CBindBankActivity", screen(nextIntent(a)));
        // a tap on a card closes the list
        row(l, 0).performClick();
        assertEquals(true, a.isFinishing());
    }

    /** The row as the list shows it now. */
    static View row(ListView l, int i) {
        // Idling the main looper first runs pending layout and adapter updates; getChildAt sees
        // only the rows that are laid out now.
        shadowOf(Looper.getMainLooper()).idle();
        return l.getChildAt(i);
    }

    static String shown(ListView l, int i) {
        View r = row(l, i);
        // Joins the bank name, the masked number and the text of the default column, which reads
        // 已默认 on the default card and 设置默认 on the others.
        return text(r, R.id.tv_hadbank_name) + " " + text(r, R.id.tv_hadbank_id) + " " + text(r, R.id.tv_setDefault);
    }
}
