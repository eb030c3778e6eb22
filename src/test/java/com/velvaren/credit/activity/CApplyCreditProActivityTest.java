/*
 * Checks the grid of banks whose card-application progress can be looked up. The first page loads
 * ten banks, a pull-up adds the last two, and a further pull-up only shows a toast saying there is
 * no more. Each tile tap must open the web screen titled 平台介绍 at the server's progress page for
 * the bank on that tile.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.constant.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.velvaren.credit.activity.MarketSteps.await;
import static com.velvaren.credit.activity.MarketSteps.hasItems;
import static com.velvaren.credit.activity.MarketSteps.nextIntent;
import static com.velvaren.credit.activity.MarketSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The banks' card-application progress pages, paged. */
@RunWith(RobolectricTestRunner.class)
public class CApplyCreditProActivityTest {

    /** The bank shown on the tile and the page its tap opens. */
    static String tapped(CApplyCreditProActivity a, GridView g, int i) {
        // The tap comes before reading the tile; AppConfig.baseurl is cut off the URL so the check
        // holds on whatever port TestSupport.server picked, leaving e.g. "html/progress?bank=ccb".
        g.performItemClick(null, i, i);
        Intent web = nextIntent(a);
        assertEquals("平台介绍", web.getStringExtra("title"));
        return text(g.getAdapter().getView(i, null, g), R.id.tv_credit_card_name) + " "
                + web.getStringExtra("url").substring(AppConfig.baseurl.length());
    }

    @Test
    public void eachBankOpensItsProgressPageOnEveryPage() throws Exception {
        // This screen needs only the server and no login.
        TestSupport.server();
        CApplyCreditProActivity a = Robolectric.buildActivity(CApplyCreditProActivity.class).setup().get();
        PullToRefreshGridView grid = (PullToRefreshGridView) a.findViewById(R.id.credit_bank);
        GridView g = grid.getRefreshableView();
        await(hasItems(g, 10));
        assertEquals("中国建设银行 html/progress?bank=ccb", tapped(a, g, 1));
        // pull up: the last two banks join the grid, a tap opens the bank shown
        grid.pullUpToRefresh();
        await(hasItems(g, 12));
        assertEquals("平安银行 html/progress?bank=pab", tapped(a, g, 10));
        // Tile 1 is tapped again after paging to show that the added page neither moved nor
        // replaced the earlier tiles.
        assertEquals("中国建设银行 html/progress?bank=ccb", tapped(a, g, 1));
        // that was the last page: the next pull up asks for no more
        grid.pullUpToRefresh();
        // The sleep lets any background work finish; idling 600 ms of main-looper time then runs
        // what it posted, including delayed callbacks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // The count stays at twelve, so nothing was appended.
        assertEquals(12, g.getAdapter().getCount());
    }
}
