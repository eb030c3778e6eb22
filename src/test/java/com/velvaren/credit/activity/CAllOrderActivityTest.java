/*
 * Checks the loan order list against orders put straight into the StubServer State for a logged-in
 * user. Three orders with different decisions must show their name, status, rate and any refusal
 * reason. A pause and resume must reload the list without appending to it, and a pull-down must
 * pick up a new decision. With no orders, the screen shows recommended loans, and both the apply
 * button and a tap on the row open that product's detail.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.bean.CreditListvo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.State;
import stubserver.StubServer;

import static com.velvaren.credit.activity.MarketSteps.await;
import static com.velvaren.credit.activity.MarketSteps.hasItems;
import static com.velvaren.credit.activity.MarketSteps.nextIntent;
import static com.velvaren.credit.activity.MarketSteps.text;
import static org.junit.Assert.assertEquals;

/** My loan orders with their status, and recommended loans when there are none. */
@RunWith(RobolectricTestRunner.class)
public class CAllOrderActivityTest {

    /**
     * Both lists are pull-to-refresh wrappers, so rows are read from the ListView inside them.
     */
    static ListView list(CAllOrderActivity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /**
     * The row is built fresh from the adapter, so it reflects the current data even before layout;
     * the fail tip is added only while the no-pass block is visible, e.g. "西岭信贷 未通过 --
     * 未通过原因：收入证明不足".
     */
    static String row(ListView l, int i) {
        View r = l.getAdapter().getView(i, null, l);
        return text(r, R.id.tv_order_credit_name) + " " + text(r, R.id.credit_deal_status) + " "
                + text(r, R.id.tv_order_credit_rates) + (r.findViewById(R.id.ll_no_pass).getVisibility() == View.VISIBLE
                ? " " + text(r, R.id.tv_fail_tip) : "");
    }

    /** An order applied for earlier, pending. */
    static void order(State.User u, int id, String productId, String name) {
        State.Order o = new State.Order();
        o.Id = id;
        o.ProductId = productId;
        o.ProductName = name;
        o.PDescription = "";
        o.ProductImg = "";
        o.Amount = 5000.0;
        o.LoanDate = 6;
        // Once the order is completed this rate shows as 0.98%; a pending or refused order shows
        // -- instead.
        o.SuccRate = 0.0098;
        o.SuccRateType = 3;
        o.SuccState = 0;
        o.CreateTime = State.now();
        // Each order is inserted at index 0, so the last one added, 95003, comes first, in the
        // same order the list shows.
        u.orders.add(0, o);
    }

    @Test
    public void ordersShowTheirStatusAndAResumeDoesNotRepeatThem() throws Exception {
        StubServer s = TestSupport.server();
        State.User u = TestSupport.loggedIn("13900500001");
        order(u, 95001, "2", "云杉手机贷");
        order(u, 95002, "6", "西岭信贷");
        order(u, 95003, "25", "青禾信贷通");
        s.state.decideOrder(95001, true, null);
        // A refusal with a reason shows that reason; 95003 is refused later with null and shows
        // 综合评分不足.
        s.state.decideOrder(95002, false, "收入证明不足");
        ActivityController<CAllOrderActivity> c = Robolectric.buildActivity(CAllOrderActivity.class).setup();
        final ListView l = list(c.get(), R.id.credit_listview);
        await(hasItems(l, 3));
        assertEquals("青禾信贷通 审核中 --", row(l, 0));
        assertEquals("西岭信贷 未通过 -- 未通过原因：收入证明不足", row(l, 1));
        assertEquals("云杉手机贷 已完成 0.98%", row(l, 2));
        // back on the screen from another one: loaded again, not appended
        c.pause().resume();
        // The sleep gives the reload started by resume time to answer, so a duplicate append would
        // push the count past three.
        Thread.sleep(500);
        await(hasItems(l, 3));
        // pulled down after a decision: the new status
        s.state.decideOrder(95003, false, null);
        ((PullToRefreshListView) c.get().findViewById(R.id.credit_listview)).pullDownToRefresh();
        // Both the count and the new status of row 0 are polled, because the refusal shows only
        // once the refresh answer has arrived.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return hasItems(l, 3).call() && row(l, 0).equals("青禾信贷通 未通过 -- 未通过原因：综合评分不足");
            }
        });
    }

    @Test
    public void withoutOrdersItRecommendsHotLoans() throws Exception {
        TestSupport.loggedIn("13900500002");
        CAllOrderActivity a = Robolectric.buildActivity(CAllOrderActivity.class).setup().get();
        ListView advice = list(a, R.id.advice_credit_listView);
        // A new user has no orders, so the empty layout shows with four recommended loans.
        await(hasItems(advice, 4));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_noOrder).getVisibility());
        View row = advice.getAdapter().getView(2, null, advice);
        // The apply button and a tap on the row must both pass the same product as the
        // "creditListvo" parcelable.
        row.findViewById(R.id.tv_apply).performClick();
        Intent detail = nextIntent(a);
        CreditListvo.ReturnValueEntity.ListEntity p = detail.getParcelableExtra("creditListvo");
        assertEquals(text(row, R.id.tv_home_credit_proname), p.getLoanName());
        advice.performItemClick(null, 2, 2);
        p = nextIntent(a).getParcelableExtra("creditListvo");
        assertEquals(text(row, R.id.tv_home_credit_proname), p.getLoanName());
    }
}
