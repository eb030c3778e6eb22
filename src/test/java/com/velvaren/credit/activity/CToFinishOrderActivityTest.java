/*
 * Checks that the pending-orders screen shows only orders in state 0. Each test gives a logged-in
 * stub-server user orders in chosen states, builds the activity, and polls until its asynchronous
 * load lands. It then checks either the rows of the list or the empty notice that replaces the
 * list.
 */
package com.velvaren.credit.activity;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pending loan applications (GetLoanList state 0). */
@RunWith(RobolectricTestRunner.class)
public class CToFinishOrderActivityTest {

    /**
     * Appends an order to the user's stub record. Ids run 1, 2, … per user from the list size, and
     * amount, term and creation time are fixed, so only the product name and state differ between
     * calls.
     */
    private static void order(State.User u, String product, int state) throws Exception {
        State.Order o = new State.Order();
        o.Id = u.orders.size() + 1;
        o.ProductName = product;
        // The image URL points at the stub server itself.
        o.ProductImg = TestSupport.server().baseUrl() + "img/loan_5.png";
        o.Amount = 20000.0;
        o.LoanDate = 12;
        o.SuccRate = 1.5;
        o.SuccState = state;
        // The ISO form with its "T" is stored here; the list is expected to render it with a space
        // instead.
        o.CreateTime = "2024-05-06T10:20:30";
        u.orders.add(o);
    }

    @Test
    public void listsOnlyThePendingApplications() throws Exception {
        State.User u = TestSupport.loggedIn("13912010004");
        order(u, "云杉学历贷", 0);
        order(u, "西岭信贷", 1);
        // setup() drives create, start and resume, so the screen's order request is already under
        // way when this returns.
        CToFinishOrderActivity activity = Robolectric.buildActivity(CToFinishOrderActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.credit_listview)).getRefreshableView();

        // The adapter is set only once the load answers; waitFor polls for up to 10000 ms and
        // returns false on timeout, which fails the assertion.
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        }, 10000));
        ListAdapter adapter = list.getAdapter();
        // Two orders were seeded, but the state-1 one must not be listed.
        assertEquals(1, adapter.getCount());
        // A null convertView makes the adapter inflate and bind a fresh row for position 0.
        View row = adapter.getView(0, null, list);
        assertEquals("云杉学历贷", ((TextView) row.findViewById(R.id.tv_order_credit_name)).getText().toString());
        // The fixed term of 12 is shown as "12个月".
        assertEquals("12个月", ((TextView) row.findViewById(R.id.tv_loan_time)).getText().toString());
        assertEquals("2024-05-06 10:20:30", ((TextView) row.findViewById(R.id.tv_apply_time)).getText().toString());
    }

    @Test
    public void withNothingPendingShowsTheEmptyNotice() throws Exception {
        State.User u = TestSupport.loggedIn("13912010005");
        order(u, "西岭信贷", 1);
        final CToFinishOrderActivity activity = Robolectric.buildActivity(CToFinishOrderActivity.class).setup().get();

        // The only order is in state 1, so the load must end with the notice shown.
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.rl_noOrder).getVisibility() == View.VISIBLE;
            }
        }, 10000));
        // The pull-to-refresh list is hidden, not just left empty.
        assertEquals(View.GONE, activity.findViewById(R.id.credit_listview).getVisibility());
    }
}
