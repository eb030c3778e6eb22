/*
 * Opens category 5 with a stored city, waits for its four products, then filters through the popup
 * by amount and term and expects the list and the count to shrink to two.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hhl.library.FlowTagLayout;
import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.TestSupport;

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

/** The loan list of one category (opened from a market tile) with its amount and term filter. */
@RunWith(RobolectricTestRunner.class)
public class CLoanActivityTest {

    /** The product names the list shows. */
    static List<String> names(ListView list) {
        // The list stays empty while no adapter is set, so shows keeps polling rather than
        // failing.
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Passing a null convertView inflates a fresh row for each position.
            View row = adapter.getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.tv_home_credit_proname)).getText().toString());
        }
        return out;
    }

    /**
     * Polls for up to 10 s until the names match the expected ones exactly and in order.
     */
    static boolean shows(final ListView list, final String... expected) throws Exception {
        return TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(list).equals(Arrays.asList(expected));
            }
        }, 10000);
    }

    @Test
    public void categoryListNarrowsToTheAmountAndTermChosen() throws Exception {
        TestSupport.server();
        // The city is stored in the CreditLocalCache preferences before the screen opens, so the
        // list request can read it.
        new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "CreditLocalCache").setCurrentCityID("110100");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CLoanActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("typeName", "信贷");
        CLoanActivity activity = Robolectric.buildActivity(CLoanActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_market_loans);
        TextView count = (TextView) activity.findViewById(R.id.tv_loans_count);

        assertEquals("信贷", ((TextView) activity.findViewById(R.id.common_title)).getText().toString());
        // Order matters here, because the comparison is list equality.
        assertTrue(shows(list, "西岭信贷", "青禾年息贷", "云杉学历贷", "青禾信贷通"));
        assertEquals("4", count.getText().toString());

        // 20000 yuan over 24 months: only the two products whose ranges hold both are left
        activity.findViewById(R.id.rl_home_card_title).performClick();
        // The filter opens as a popup, so its views are found in the latest popup window, not in
        // the activity.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.et_pop_money)).setText("20000");
        ((FlowTagLayout) pop.findViewById(R.id.flow_layout_limit)).getChildAt(6).performClick();
        // This tap applies the filter and reloads the list.
        pop.findViewById(R.id.tv_pop_down).performClick();
        assertTrue(shows(list, "青禾年息贷", "云杉学历贷"));
        // The count text follows the filtered list.
        assertEquals("2", count.getText().toString());
    }
}
