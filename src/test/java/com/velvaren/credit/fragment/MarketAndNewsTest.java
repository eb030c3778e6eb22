/*
 * Robolectric tests for two other tabs of the main screen: the card list and education grid on the
 * market tab, and the paged news list on the discover tab. Each test clicks a tab button, waits
 * for the lists to fill, and checks taps through HomeItemsTest.tap, which joins the row text and
 * the started intent into one string. The news test loads more, opens an item, is refused a
 * further page, then pulls down, in that order.
 */
package com.velvaren.credit.fragment;

import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.activity.CHotCard2Activity;
import com.velvaren.credit.activity.CMainActivity;
import com.velvaren.credit.constant.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.velvaren.credit.activity.MarketSteps.await;
import static com.velvaren.credit.activity.MarketSteps.hasItems;
import static com.velvaren.credit.activity.MarketSteps.nextIntent;
import static com.velvaren.credit.activity.MarketSteps.nextScreen;
import static com.velvaren.credit.activity.MarketSteps.start;
import static com.velvaren.credit.activity.MarketSteps.text;
import static com.velvaren.credit.fragment.HomeItemsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The hot cards and the education grid on [Market], the news on [Discover]. */
@RunWith(RobolectricTestRunner.class)
public class MarketAndNewsTest {

    @Test
    public void marketCardsAndEducation() throws Exception {
        TestSupport.loggedIn("13900900001");
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class).setup().get();
        // Switching to the market tab first makes its fragment load the two lists that are waited
        // on below.
        main.findViewById(R.id.tab_rb_mark).performClick();
        await(hasItems((AdapterView<?>) main.findViewById(R.id.lv_edu), 4));
        await(hasItems((AdapterView<?>) main.findViewById(R.id.gv_edu), 6));
        // Education items go straight to the web view, while a card (next line) goes through the
        // transition screen.
        assertEquals("职业培训 -> CommonWebViewActivity html/loan?id=edu2 职业培训", tap(main, R.id.gv_edu, 1, R.id.tv_edu_appraisal));
        assertEquals("建设银行乐享生活卡 -> CThirdTransitionActivity html/card?id=2 信用卡申请", tap(main, R.id.lv_edu, 1, R.id.tv_home_card_name));
        // the cards don't page here
        ((BGARefreshLayout) main.findViewById(R.id.bga_refresh)).beginLoadingMore();
        // The 200 ms of looper time runs the posted work that shows the "no more data" toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // The section title opens the full card screen, started here so its title can be read.
        main.findViewById(R.id.rl_edu_title).performClick();
        CHotCard2Activity cards = start(CHotCard2Activity.class, nextIntent(main));
        assertEquals("信用卡", text(cards.getWindow().getDecorView(), R.id.common_title));
    }

    @Test
    public void newsPageAndOpen() throws Exception {
        TestSupport.server();
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class).setup().get();
        // The discover tab's fragment loads the first news page, which holds 10 items.
        main.findViewById(R.id.tab_rb_discover).performClick();
        ListView l = (ListView) main.findViewById(R.id.lv_discover);
        await(hasItems(l, 10));
        // 12 news, newest first: the last two on the next page, then no more
        BGARefreshLayout r = (BGARefreshLayout) main.cDiscoveryFragment.getView().findViewById(R.id.bga_refresh);
        r.beginLoadingMore();
        // Loading more appends the remaining 2, giving 12.
        await(hasItems(l, 12));
        // Row 1 shows title, date and read count, joined here with spaces.
        assertEquals("征信报告查询的三种方式 2017-06-22 157 阅读", text(l.getAdapter().getView(1, null, l), R.id.tv_news_content) + " "
                + text(l.getAdapter().getView(1, null, l), R.id.tv_news_date) + " "
                + text(l.getAdapter().getView(1, null, l), R.id.tv_news_readnum));
        // Row 11 is the last item of the second page.
        l.performItemClick(null, 11, 11);
        Intent news = nextIntent(main);
        // The news page is opened for sharing: the url path carries the item id, and isShare
        // defaults to false if the extra is absent.
        assertEquals("CommonWebViewActivity html/news.html?id=112 如何识别正规贷款平台 true", news.getComponent().getShortClassName().replaceFirst("^.*\\.", "")
                + " " + news.getStringExtra("url").substring(AppConfig.baseurl.length()) + " " + news.getStringExtra("shareTitle")
                + " " + news.getBooleanExtra("isShare", false));
        // With all 12 loaded, a further load gets the "no more data" toast instead of new rows.
        r.beginLoadingMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        // pulled down: the first page again
        r.beginRefreshing();
        // A pull-down replaces the list with the first page again, so the count drops back to 10.
        await(hasItems(l, 10));
    }
}
