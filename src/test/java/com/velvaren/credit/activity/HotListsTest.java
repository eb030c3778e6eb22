/*
 * Drives the hot-loan and hot-card list screens against the stub server. Each screen is checked to
 * load a first page of 10 rows, to grow page by page when loading more until the catalogue runs
 * out, and to go back to 10 rows on pull-to-refresh. settled is the wait condition every step
 * shares, and loadMore chains those waits one page at a time. A tapped row is checked by the
 * intent it starts: the loan detail, the card application page, or the login screen when nobody is
 * logged in.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.constant.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.velvaren.credit.activity.MarketSteps.await;
import static com.velvaren.credit.activity.MarketSteps.nextIntent;
import static com.velvaren.credit.activity.MarketSteps.nextScreen;
import static com.velvaren.credit.activity.MarketSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The hot loans and the hot cards, 10 a page: load more, pull to refresh, a tap. */
@RunWith(RobolectricTestRunner.class)
public class HotListsTest {

    /** Done loading, with n rows. */
    static Callable<Boolean> settled(final BGARefreshLayout r, final ListView l, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Both layout flags must be clear as well as the count matching, so a count
                // reached while a load is still running does not count as done. The adapter is
                // null until the screen sets one, which the first check guards.
                return !r.isLoadingMore() && !r.isRefreshing() && l.getAdapter() != null && l.getAdapter().getCount() == n;
            }
        };
    }

    /** Reaching the bottom of the list, page by page: the rows after each. */
    static String loadMore(BGARefreshLayout r, ListView l, int... counts) throws Exception {
        // Each count is awaited after its own beginLoadingMore, so counts must be given in the
        // order the pages arrive. The result is the counts joined by spaces: 20 then 25 gives "20
        // 25". A count never reached fails inside await.
        StringBuilder b = new StringBuilder();
        for (int n : counts) {
            r.beginLoadingMore();
            await(settled(r, l, n));
            b.append(l.getAdapter().getCount()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void hotLoansPageAndOpenTheDetail() throws Exception {
        // Called only to start the stub server; no user is logged in for the loan list.
        TestSupport.server();
        CHotLoanActivity a = Robolectric.buildActivity(CHotLoanActivity.class).setup().get();
        BGARefreshLayout r = (BGARefreshLayout) a.findViewById(R.id.bga_refresh);
        ListView l = (ListView) a.findViewById(R.id.lv_hot_loan);
        await(settled(r, l, 10));
        // 25 loans on sale: 20, 25, then no more
        assertEquals("20 25", loadMore(r, l, 20, 25));
        // Row 22 lies on the third, short page (rows 20 to 24). Its name is read from a freshly
        // built row view so it can be compared with the product the click hands on as
        // "creditListvo".
        String name = text(l.getAdapter().getView(22, null, l), R.id.tv_home_credit_proname);
        l.performItemClick(null, 22, 22);
        CreditListvo.ReturnValueEntity.ListEntity p = nextIntent(a).getParcelableExtra("creditListvo");
        assertEquals(name, p.getLoanName());
        // pulled down: the first page again
        r.beginRefreshing();
        await(settled(r, l, 10));
    }

    @Test
    public void hotCardsPageAndOpenTheApplication() throws Exception {
        // A logged-in user is needed: the last test shows a logged-out tap goes to login instead.
        TestSupport.loggedIn("13900800001");
        CHotCardActivity a = Robolectric.buildActivity(CHotCardActivity.class).setup().get();
        BGARefreshLayout r = (BGARefreshLayout) a.findViewById(R.id.bga_refresh);
        ListView l = (ListView) a.findViewById(R.id.lv_hot_card);
        await(settled(r, l, 10));
        // 15 cards: 15, then no more
        assertEquals("15", loadMore(r, l, 15));
        r.beginLoadingMore();
        // A further load after the last page adds no rows. Advancing the main looper's clock 2100
        // ms runs what the screen posted with a delay, after which the latest toast must be the
        // completion text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("上拉加载完成", ShadowToast.getTextOfLatestToast());
        String name = text(l.getAdapter().getView(12, null, l), R.id.tv_home_card_name);
        l.performItemClick(null, 12, 12);
        Intent via = nextIntent(a);
        // The short class name is cut to the text after its last dot. Joined with the "title"
        // extra, this checks both the target screen and its title in one assertion.
        assertEquals("CThirdTransitionActivity 信用卡申请", via.getComponent().getShortClassName().replaceFirst("^.*\\.", "")
                + " " + via.getStringExtra("title"));
        // The card id is whatever follows the base URL plus "html/card?id=" in the url extra. It
        // is looked up in the server catalogue's "cards" by "Id", so the tapped row's name must
        // equal that card's CardName.
        String id = via.getStringExtra("url").substring(AppConfig.baseurl.length() + "html/card?id=".length());
        assertEquals(name, TestSupport.server().state.catalogue.find("cards", "Id", id).get("CardName").getAsString());
        r.beginRefreshing();
        await(settled(r, l, 10));
    }

    @Test
    public void loggedOutACardAsksForTheLogin() throws Exception {
        TestSupport.server();
        CHotCardActivity a = Robolectric.buildActivity(CHotCardActivity.class).setup().get();
        ListView l = (ListView) a.findViewById(R.id.lv_hot_card);
        await(settled((BGARefreshLayout) a.findViewById(R.id.bga_refresh), l, 10));
        // With no login, tapping the first card starts the login screen, not the application page.
        l.performItemClick(null, 0, 0);
        assertEquals("CLoginActivity", nextScreen(a));
    }
}
