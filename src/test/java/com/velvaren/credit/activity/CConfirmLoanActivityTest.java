/*
 * Drives the loan confirmation reached from product 25's detail screen. confirm sets the contacts
 * auth, waits for the detail's loads, enters an amount and a term, and opens the confirm screen.
 * The tests then pick another card from the card list and submit once; are refused without a card
 * until one is bound and announced by the bindsuccess broadcast; and see an amount above the
 * maximum refused by the server with a single toast. Each test checks the orders in the server's
 * State afterwards.
 */
package com.velvaren.credit.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static com.velvaren.credit.activity.MarketSteps.await;
import static com.velvaren.credit.activity.MarketSteps.card;
import static com.velvaren.credit.activity.MarketSteps.loaded;
import static com.velvaren.credit.activity.MarketSteps.nextIntent;
import static com.velvaren.credit.activity.MarketSteps.nextScreen;
import static com.velvaren.credit.activity.MarketSteps.openDetail;
import static com.velvaren.credit.activity.MarketSteps.pick;
import static com.velvaren.credit.activity.MarketSteps.product;
import static com.velvaren.credit.activity.MarketSteps.start;
import static com.velvaren.credit.activity.MarketSteps.text;
import static com.velvaren.credit.activity.MarketSteps.typeAmount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Confirm the loan order from the product detail, pick the card, submit; the order in "my orders". */
@RunWith(RobolectricTestRunner.class)
public class CConfirmLoanActivityTest {

    /** The confirm screen as the detail of product 25 (identity and contacts required, both verified) opens it. */
    static CConfirmLoanActivity confirm(State.User u, String amount, int termRow) throws Exception {
        StubServer s = TestSupport.server();
        // Contacts are set to 1 here so that both of product 25's requirements are met and the
        // detail opens the confirm screen.
        s.state.setAuth(u, "Contact", 1);
        CProductDetailActivity d = openDetail(product(s.state.catalogue.loan("25")));
        await(loaded(d, "vertifyStatus"));
        await(loaded(d, "userInfo"));
        // The card list is waited for only when the user has cards, as in BankCardsTest.myBankRow.
        if (!u.cards.isEmpty()) {
            await(loaded(d, "bankCardList"));
        }
        typeAmount(d, amount);
        d.findViewById(R.id.rl_limit_time).performClick();
        // termRow is the row picked in the term picker; row 9 gives the 12 months asserted in the
        // first test.
        pick(termRow);
        d.findViewById(R.id.tv_product_detail_auth).performClick();
        Intent in = nextIntent(d);
        assertEquals(CConfirmLoanActivity.class.getName(), in.getComponent().getClassName());
        return start(CConfirmLoanActivity.class, in);
    }

    @Test
    public void submitsWithThePickedCardOnce() throws Exception {
        State.User u = MarketSteps.verifiedUser("13900400001");
        card(u, "9101", "1", "6222020200112233445", true);
        State.Card cmb = card(u, "9102", "8", "6225880211223344", false);
        cmb.ProvinceName = "广东省";
        cmb.CityName = "深圳市";
        // The first card is the default, so it is the one shown first; the second card gets a
        // province and city, which the order later records as City 深圳市.
        final CConfirmLoanActivity c = confirm(u, "8000", 9);
        View v = c.getWindow().getDecorView();
        assertEquals("姓名: 张三", text(v, R.id.tv_confirm_loan_name));
        assertEquals("银行卡号码: 6222020200112233445", text(v, R.id.tv_confirm_loan_card));
        // 8000 over 12 months at 0.82% a month, fee 1%: 8000x0.0082x12=787.2, +80
        assertEquals("青禾小贷 | 青禾信贷通 ￥8000 ￥867 12月 0.82% 贷款月利率 ￥8000", text(v, R.id.tv_confirm_product_name)
                + " " + text(v, R.id.tv_confirm_loan_money) + " " + text(v, R.id.tv_confirm_load_interest) + " "
                + text(v, R.id.tv_confirm_load_limit) + " " + text(v, R.id.tv_confirm_load_rate) + " "
                + text(v, R.id.tv_load_rate_tip) + " " + text(v, R.id.tv_confirm_loan_account));

        // another card: the list of cards, a tap hands it back
        c.findViewById(R.id.rl_confirm_loan_bank).performClick();
        Intent pickIntent = nextIntent(c);
        assertEquals(1, pickIntent.getIntExtra("setFlag", 0));
        CShowHadBankActivity cards = start(CShowHadBankActivity.class, pickIntent);
        ListView list = (ListView) cards.findViewById(R.id.hadbank_listview);
        list.getAdapter().getView(1, null, list).performClick();
        // In pick mode (setFlag 1) a tap on a row ends the list with result code 110 and the card
        // in its data, which is then handed back by hand.
        assertEquals(110, shadowOf(cards).getResultCode());
        shadowOf(c).receiveResult(pickIntent, 110, shadowOf(cards).getResultIntent());
        assertEquals("银行卡号码: 6225880211223344", text(v, R.id.tv_confirm_loan_card));

        c.findViewById(R.id.tv_confirm_commint).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return c.isFinishing();
            }
        });
        // nextIntent is read twice: first the completion screen, then null, which proves that the
        // single submit started only one screen.
        Intent done = nextIntent(c);
        assertEquals(CLoanApplyCompleteAty.class.getName(), done.getComponent().getClassName());
        assertEquals(null, nextIntent(c));
        assertEquals(1, u.orders.size());
        State.Order o = u.orders.get(0);
        // LoanDate 12 is the term in months; SuccState 0 means pending, which the orders list
        // shows as 审核中.
        assertEquals("25 8000.0 12 深圳市 0", o.ProductId + " " + o.Amount + " " + o.LoanDate + " " + o.City + " " + o.SuccState);

        // "my loans" on the completion screen: the order, under review
        CLoanApplyCompleteAty complete = start(CLoanApplyCompleteAty.class, done);
        complete.findViewById(R.id.tv_apply_comlete_myloan).performClick();
        CAllOrderActivity orders = start(CAllOrderActivity.class, nextIntent(complete));
        ListView ol = ((com.handmark.pulltorefresh.library.PullToRefreshListView) orders.findViewById(R.id.credit_listview)).getRefreshableView();
        await(MarketSteps.hasItems(ol, 1));
        View row = ol.getAdapter().getView(0, null, ol);
        assertEquals("青禾信贷通 审核中", text(row, R.id.tv_order_credit_name) + " " + text(row, R.id.credit_deal_status));
    }

    @Test
    public void withoutACardTheSubmitIsRefused() throws Exception {
        State.User u = MarketSteps.verifiedUser("13900400002");
        CConfirmLoanActivity c = confirm(u, "5000", 3);
        // Without a card, the confirm screen opens a bind dialog straight away; cancelling it
        // keeps the screen open.
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind.isShowing());
        assertEquals(c.getString(R.string.is_bind_card), text(bind.getWindow().getDecorView(), R.id.tv_login_content));
        bind.findViewById(R.id.tv_login_cancel).performClick();
        c.findViewById(R.id.tv_confirm_commint).performClick();
        assertEquals("您尚未绑定银行卡，请先绑卡", ShadowToast.getTextOfLatestToast());
        assertEquals(0, u.orders.size());
        // the card row leads to binding one; once bound, the card shows here
        c.findViewById(R.id.rl_confirm_loan_bank).performClick();
        assertEquals("CBindNoBankActivity", nextScreen(c));
        // The card is added on the server, then the broadcast that the bind screen sends on
        // success is sent by hand, so the screen reloads its card.
        card(u, "9104", "4", "6217000010012345678", true);
        c.sendBroadcast(new Intent("bindsuccess"));
        final View v = c.getWindow().getDecorView();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "银行卡号码: 6217000010012345678".equals(text(v, R.id.tv_confirm_loan_card));
            }
        });
    }

    @Test
    public void aRefusedOrderShowsTheReasonOnce() throws Exception {
        State.User u = MarketSteps.verifiedUser("13900400003");
        card(u, "9103", "1", "6222020200112233446", true);
        // the detail only warns about an amount above the maximum; the order goes on with it
        CConfirmLoanActivity c = confirm(u, "50000", 9);
        // The detail only shows a toast with the 40000 maximum and goes on, so 50000 reaches the
        // confirm screen.
        assertEquals("最高额度是40000.0", ShadowToast.getTextOfLatestToast());
        // The toast count is taken before submitting, so the checks after it can prove the refusal
        // produced exactly one toast.
        final int before = ShadowToast.shownToastCount();
        c.findViewById(R.id.tv_confirm_commint).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > before;
            }
        });
        // The sleep and the idle after the first toast give any second toast time to appear before
        // the count is checked.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before + 1, ShadowToast.shownToastCount());
        assertEquals("借款金额需在3000~40000元之间", ShadowToast.getTextOfLatestToast());
        // The refused order opened no screen and left no order on the server.
        assertEquals(null, nextIntent(c));
        assertEquals(0, u.orders.size());
    }
}
