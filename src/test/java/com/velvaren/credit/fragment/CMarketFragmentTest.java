package com.velvaren.credit.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.activity.CBaseActivity;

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

/** The older market: the loan list with its filter popup, and the card list with its filter popup. */
@RunWith(RobolectricTestRunner.class)
public class CMarketFragmentTest {

    /**
     * The host. A plain FragmentActivity won't do: the lists' adapters (LoanAdapter, CreditAdapter)
     * load their images through the activity cast to CBaseActivity, as the app's own hosts are.
     */
    public static class Host extends CBaseActivity {
        @Override
        protected void loadViewLayout() {
        }

        @Override
        protected void findViewById() {
        }

        @Override
        protected void setListener() {
        }

        @Override
        protected void processLogic() {
        }
    }

    /** The names a list shows (the text of the given view in each row). */
    private static List<String> rows(ListView list, int nameId) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, list).findViewById(nameId)).getText().toString());
        }
        return out;
    }

    private static boolean shows(final View page, final int countId, final String count) throws Exception {
        return TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) page.findViewById(countId)).getText().toString().equals(count);
            }
        }, 10000);
    }

    /** Clicks the tag of a filter popup's tag layout that shows this text. */
    private static void tag(View pop, int layoutId, String text) {
        ViewGroup tags = (ViewGroup) pop.findViewById(layoutId);
        for (int i = 0; i < tags.getChildCount(); i++) {
            TextView t = (TextView) tags.getChildAt(i).findViewById(R.id.tv_tag);
            if (t.getText().toString().equals(text)) {
                tags.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + text);
    }

    private static View openFilter(View page) {
        page.findViewById(R.id.rl_home_card_title).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The market's page of this type, once the pager has made it. */
    private static <T extends Fragment> T child(final Fragment market, final Class<T> type) throws Exception {
        final List<T> found = new ArrayList<T>();
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Fragment> pages = market.getChildFragmentManager().getFragments();
                for (int i = 0; pages != null && i < pages.size() && found.isEmpty(); i++) {
                    if (type.isInstance(pages.get(i))) {
                        found.add(type.cast(pages.get(i)));
                    }
                }
                return !found.isEmpty();
            }
        }, 10000));
        return found.get(0);
    }

    @Test
    public void theFiltersNarrowTheLoansAndTheCards() throws Exception {
        TestSupport.server();
        // a user located in Beijing
        new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "CreditLocalCache").setCurrentCityID("110100");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CMarketFragment market = new CMarketFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, market).commitNow();

        // loans: all on sale here but one that serves only Guangzhou and Shenzhen
        View loans = child(market, LoanNewFragment.class).getView();
        ListView loanList = (ListView) loans.findViewById(R.id.lv_market_credit);
        assertTrue(shows(loans, R.id.tv_loan_count, "24"));
        assertEquals(10, loanList.getAdapter().getCount());

        View pop = openFilter(loans);
        tag(pop, R.id.fl_loan_type, "车主贷");
        tag(pop, R.id.flow_layout_limit, "12个月");
        ((EditText) pop.findViewById(R.id.et_pop_money)).setText("50000");
        pop.findViewById(R.id.tv_pop_down).performClick();
        assertTrue(shows(loans, R.id.tv_loan_count, "1"));
        assertEquals(Arrays.asList("云杉车主贷"), rows(loanList, R.id.tv_home_credit_proname));

        // a mistyped amount, above what any product lends, leaves nothing
        pop = openFilter(loans);
        ((EditText) pop.findViewById(R.id.et_pop_money)).setText("9000000");
        pop.findViewById(R.id.tv_pop_down).performClick();
        assertTrue(shows(loans, R.id.tv_loan_count, "0"));
        assertEquals(0, loanList.getAdapter().getCount());

        // cards: one bank, in US dollars or yen
        market.getView().findViewById(R.id.rbt_credit).performClick();
        View cards = child(market, CreditFragment.class).getView();
        ListView cardList = (ListView) cards.findViewById(R.id.lv_market_credit);
        assertTrue(shows(cards, R.id.tv_credit_count, "15"));
        pop = openFilter(cards);
        tag(pop, R.id.flow_layout_bank, "招商银行");
        tag(pop, R.id.flow_layout_currency, "美元");
        tag(pop, R.id.flow_layout_currency, "日元");
        pop.findViewById(R.id.tv_pop_down).performClick();
        assertTrue(shows(cards, R.id.tv_credit_count, "1"));
        assertEquals(Arrays.asList("招商银行航空里程卡"), rows(cardList, R.id.iv_credit_item_name));
    }
}
