/*
 * Tests the loan market fragment on its own, added to a CMarketFragmentTest.Host activity. They
 * check the unfiltered count, a category tile's intent, and the type-and-term filter popup.
 * counts() polls the count label. filter() opens the popup and returns its content. A filter is
 * applied by picking chips and then tapping the popup's confirm view, and the tests run in the
 * order tile, filter, reset.
 */
package com.velvaren.credit.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.activity.CLoanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The oldest loan market: category tiles, and the list with its type and term filter. */
@RunWith(RobolectricTestRunner.class)
public class LoanFragmentTest {

    /**
     * This returns waitFor's result instead of asserting, so callers wrap it in assertTrue. The
     * label must equal the count exactly, for example "25".
     */
    private static boolean counts(final View page, final String count) throws Exception {
        return TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) page.findViewById(R.id.tv_loan_count)).getText().toString().equals(count);
            }
        }, 10000);
    }

    /**
     * Each call clicks the header again and takes the latest popup window. The reset step
     * therefore works on a newly shown popup, not the one already used.
     */
    private static View filter(View page) {
        page.findViewById(R.id.rl_home_card_title).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void aTileOpensItsCategoryAndResetLiftsTheFilter() throws Exception {
        TestSupport.server();
        // LoanAdapter loads images through a CBaseActivity host (see CMarketFragmentTest.Host)
        CMarketFragmentTest.Host host = Robolectric.buildActivity(CMarketFragmentTest.Host.class).setup().get();
        LoanFragment fragment = new LoanFragment();
        // commitNow attaches the fragment synchronously, so getView() below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View page = fragment.getView();
        ListView list = (ListView) page.findViewById(R.id.lv_market_credit);
        // With no filter set, the list has 25 products.
        assertTrue(counts(page, "25"));

        page.findViewById(R.id.ll_loan_car).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CLoanActivity.class.getName(), next.getComponent().getClassName());
        // The default 0 would make a missing type extra fail here instead of passing unnoticed.
        assertEquals(6, next.getIntExtra("type", 0));
        assertEquals("车主贷", next.getStringExtra("typeName"));

        // phone loans over 6 months
        View pop = filter(page);
        ((ViewGroup) pop.findViewById(R.id.fl_loan_type)).getChildAt(0).performClick();
        ((ViewGroup) pop.findViewById(R.id.flow_layout_limit)).getChildAt(2).performClick();
        // Confirming applies the chosen type (chip 0) and term (chip 2) and closes the popup.
        pop.findViewById(R.id.tv_pop_down).performClick();
        assertTrue(counts(page, "2"));
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        // The names come from newly inflated rows, in adapter order, so the assertion below also
        // checks the order.
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_home_credit_proname)).getText().toString());
        }
        assertEquals(Arrays.asList("云杉手机贷", "南桥手机贷"), names);

        // reset drops the type and the term
        pop = filter(page);
        // Reset clears both chips, and confirming then reloads the full list of 25.
        pop.findViewById(R.id.tv_pop_reset).performClick();
        pop.findViewById(R.id.tv_pop_down).performClick();
        assertTrue(counts(page, "25"));
    }
}
