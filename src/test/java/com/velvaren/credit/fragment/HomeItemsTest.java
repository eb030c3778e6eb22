/*
 * Robolectric tests that drive the home tab of the main screen: its banners, the hot-loan,
 * scene-loan, hot-credit and card lists, and the header and section titles, first logged out and
 * then logged in. home() builds the activity and waits for the four lists to fill. tap() and
 * where() turn a row and the intent its tap starts into one "text -> screen path title" string, so
 * each check is a single assertEquals. The last test uses the static hooks on TestSupport
 * (holding, held, asked, failing) to delay or fail chosen backend paths. Its steps must run in
 * order: hold the replies, leave the screen, then release them.
 */
package com.velvaren.credit.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.activity.CMainActivity;
import com.velvaren.credit.activity.CThirdTransitionActivity;
import com.velvaren.credit.activity.HomeHotActivity;
import com.velvaren.credit.bean.CreditListvo;
import com.velvaren.credit.bean.HomeADvo;
import com.velvaren.credit.constant.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static com.velvaren.credit.activity.MarketSteps.await;
import static com.velvaren.credit.activity.MarketSteps.hasItems;
import static com.velvaren.credit.activity.MarketSteps.nextIntent;
import static com.velvaren.credit.activity.MarketSteps.nextScreen;
import static com.velvaren.credit.activity.MarketSteps.start;
import static com.velvaren.credit.activity.MarketSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banners, hot loans, scene and hot-link loans, hot cards and the quota header on [Home]. */
@RunWith(RobolectricTestRunner.class)
public class HomeItemsTest {

    /** [Home] with its lists loaded. */
    static CMainActivity home() throws Exception {
        // setup() takes the activity through create, start and resume, so the fragment's first
        // requests are sent here. The waits below stop the tests from reading rows before the
        // replies have filled the lists.
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class).setup().get();
        // The counts are 4, 4, 6 and 6 for the credit, card, hot-credit and loan-grid lists. Later
        // tests tap rows 0 to 2, so those rows must exist.
        await(hasItems((AdapterView<?>) main.findViewById(R.id.lv_home_credit), 4));
        await(hasItems((AdapterView<?>) main.findViewById(R.id.lv_home_card), 4));
        await(hasItems((AdapterView<?>) main.findViewById(R.id.lv_home_hotcredit), 6));
        await(hasItems((AdapterView<?>) main.findViewById(R.id.gv_home_loan), 6));
        return main;
    }

    /** The row's text in a view of the list's row, and where a tap on it leads (screen, url path, title). */
    static String tap(CMainActivity main, int list, int row, int textId) {
        AdapterView<?> l = (AdapterView<?>) main.findViewById(list);
        // getView(row, null, l) inflates a new row from the adapter. The text comes from the
        // adapter's data, even if the row is off screen.
        String shown = text(l.getAdapter().getView(row, null, l), textId);
        // The view is null and the id is the row index, so the item-click listener sees only the
        // position. The intent it starts is collected next.
        l.performItemClick(null, row, row);
        // The result reads, for example, "教育贷 -> CThirdTransitionActivity html/loan?id=scene2
        // 教育贷", which the tests compare as a whole.
        return shown + " -> " + where(nextIntent(main));
    }

    /**
     * Builds "Screen path title". The package prefix is stripped up to the last dot, and
     * AppConfig.baseurl is cut off the url's front, so the url must start with it. With no url and
     * no title, a login intent gives "CLoginActivity  null": two spaces, then the literal null.
     */
    static String where(Intent i) {
        String url = i.getStringExtra("url");
        return i.getComponent().getShortClassName().replaceFirst("^.*\\.", "") + " "
                + (url == null ? "" : url.substring(AppConfig.baseurl.length())) + " " + i.getStringExtra("title");
    }

    @Test
    public void loggedOutBannersAndLoansOpenAndTheRestAsksForTheLogin() throws Exception {
        // This runs before home(), because home() only returns once the lists have been filled
        // from replies.
        TestSupport.server();
        CMainActivity main = home();
        // banners: a tap opens the activity page; one without a page does nothing; the pager turns every 3 s
        ImageView[] banners = ReflectionHelpers.getField(main.cHomeFragment, "adviImageViews");
        assertEquals(3, banners.length);
        banners[1].performClick();
        Intent web = nextIntent(main);
        assertEquals("CommonWebViewActivity 我的活动", web.getComponent().getShortClassName().replaceFirst("^.*\\.", "")
                + " " + web.getStringExtra("title"));
        // (a url holding "10", as the port may, gets the session appended)
        assertTrue(web.getStringExtra("url").startsWith(AppConfig.baseurl + "html/activity2.html"));
        // The third banner has no page, so nothing is started and nextIntent returns null.
        banners[2].performClick();
        assertEquals(null, nextIntent(main));
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_home_viewpager);
        // This moves the main looper's clock forward 6.1 s so that delayed pager-turn messages
        // run. The test pins the resulting page at index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(1, pager.getCurrentItem());

        // a hot loan opens its detail without a login
        ListView loans = (ListView) main.findViewById(R.id.lv_home_credit);
        // The name is read before the click so it can be compared with the parcelable the detail
        // screen receives.
        String name = text(loans.getAdapter().getView(1, null, loans), R.id.tv_home_credit_proname);
        loans.performItemClick(null, 1, 1);
        // The loan travels as a parcelable under "creditListvo", not as url and title extras.
        CreditListvo.ReturnValueEntity.ListEntity p = nextIntent(main).getParcelableExtra("creditListvo");
        assertEquals(name, p.getLoanName());

        // third-party pages need the login
        assertEquals("装修贷 -> CLoginActivity  null", tap(main, R.id.gv_home_loan, 0, R.id.tv_loan_name));
        assertEquals("教育贷 -> CLoginActivity  null", tap(main, R.id.gv_home_loan, 1, R.id.tv_loan_name));
        // The hot-credit row opens the login screen while logged out, just like the scene grid.
        assertEquals("麦穗分期 -> CLoginActivity  null", tap(main, R.id.lv_home_hotcredit, 1, R.id.tv_home_credit_name));
        AdapterView<?> hot = (AdapterView<?>) main.findViewById(R.id.lv_home_hotcredit);
        View row = hot.getAdapter().getView(1, null, hot);
        // Three views of the same row are joined with spaces: the rate value, its label and the
        // market tag.
        assertEquals("月利率0.8% 月利率 分期灵活", text(row, R.id.tv_home_credit_rates) + " " + text(row, R.id.home_credit_rates) + " "
                + text(row, R.id.tv_market_credit));
        assertEquals("建设银行乐享生活卡 -> CLoginActivity  null", tap(main, R.id.lv_home_card, 1, R.id.tv_home_card_name));
        // The quota header sends a logged-out user to the login screen. The logged-in test expects
        // CMyQuotaActivity from the same click.
        main.findViewById(R.id.rl_home_top).performClick();
        assertEquals("CLoginActivity", nextScreen(main));
        // The section titles open their full lists whether or not the user is logged in.
        main.findViewById(R.id.rl_home_loan_title).performClick();
        assertEquals("CHotLoanActivity", nextScreen(main));
        main.findViewById(R.id.rl_home_card_title).performClick();
        assertEquals("CHotCardActivity", nextScreen(main));
    }

    @Test
    public void loggedInThirdPartyLoansAndCardsOpenTheirPages() throws Exception {
        // The logged-in user is set up before the activity is built, so the fragment sees it from
        // its first load.
        TestSupport.loggedIn("13900700001");
        final CMainActivity main = home();
        // Logged in, a scene loan goes through the transition screen, carrying its backend path
        // and its own name as title.
        assertEquals("教育贷 -> CThirdTransitionActivity html/loan?id=scene2 教育贷", tap(main, R.id.gv_home_loan, 1, R.id.tv_loan_name));
        // a banner's outside page gets no session, even with "10" in its address
        String outside = "https://example.com/act/10.html";
        // ClassParameter.from(List.class, …) looks dealData up by its declared List parameter.
        // Without it, reflection would search for the runtime singleton-list class. The banners
        // are replaced by a single one whose page is an outside address.
        ReflectionHelpers.callInstanceMethod(main.cHomeFragment, "dealData", ReflectionHelpers.ClassParameter.from(List.class,
                Collections.singletonList(new HomeADvo("1", "", outside))));
        ((ImageView[]) ReflectionHelpers.getField(main.cHomeFragment, "adviImageViews"))[0].performClick();
        // The url arrives unchanged: the session is added only to addresses on the app's own base.
        assertEquals(outside, nextIntent(main).getStringExtra("url"));
        assertEquals("麦穗分期 -> CThirdTransitionActivity html/loan?id=hot2 麦穗分期", tap(main, R.id.lv_home_hotcredit, 1, R.id.tv_home_credit_name));
        // A card row's intent uses the fixed title "信用卡申请", not the card's name, and the path
        // html/card?id=2.
        assertEquals("建设银行乐享生活卡 -> CThirdTransitionActivity html/card?id=2 信用卡申请", tap(main, R.id.lv_home_card, 1, R.id.tv_home_card_name));
        main.findViewById(R.id.rl_home_top).performClick();
        assertEquals("CMyQuotaActivity", nextScreen(main));

        // a scene with several products lists them first
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gv_home_loan);
        // Grid row 2 is a scene with several products, so it opens HomeHotActivity instead of a
        // product page.
        grid.performItemClick(null, 2, 2);
        HomeHotActivity hot = start(HomeHotActivity.class, nextIntent(main));
        ListView l = (ListView) hot.findViewById(R.id.lv_home_hot);
        // Title and row count are checked together: the scene's name and its 3 products.
        assertEquals("旅游贷 3", text(hot.getWindow().getDecorView(), R.id.common_title) + " " + l.getAdapter().getCount());
        String name = text(l.getAdapter().getView(1, null, l), R.id.tv_loan_name);
        l.performItemClick(null, 1, 1);
        Intent via = nextIntent(hot);
        // The product's name becomes the transition intent's title.
        assertEquals(name, via.getStringExtra("title"));
        // the transition shows for about a second, then the product's page
        final CThirdTransitionActivity t = start(CThirdTransitionActivity.class, via);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The transition screen finishes itself once it has started the product page. This
                // wait ends when it does.
                return t.isFinishing();
            }
        });
        Intent page = nextIntent(t);
        // Only the screen changes: where() on both intents must give the same path and title, so
        // the url and title are passed on unchanged.
        assertEquals(where(via).replace("CThirdTransitionActivity", "CommonWebViewActivity"), where(page));
    }

    /** Replies that come after the user left are dropped; the bottom asks for no more; a pull-down that fails says so. */
    @Test
    public void repliesAfterLeavingTheBottomAndAFailedRefresh() throws Exception {
        // The requests go through a proxy, so TestSupport can hold the listed paths' replies until
        // the latch opens.
        TestSupport.viaProxy();
        TestSupport.holding.addAll(Arrays.asList("api/sys/notice", "api/xindai/GetHotLoan", "json/HotLinkLoan.json"));
        // The latch count is 1, so one countDown releases every held reply at once.
        TestSupport.held = new CountDownLatch(1);
        ActivityController<CMainActivity> left = Robolectric.buildActivity(CMainActivity.class).setup();
        // This waits until all three held paths have been requested, so the replies are pending
        // when the screen is torn down.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return TestSupport.asked.containsAll(TestSupport.holding);
            }
        });
        // The activity is fully destroyed before any held reply is let through.
        left.pause().stop().destroy();
        TestSupport.held.countDown();
        // The condition is never true, so waitFor runs for its full 1000 ms and returns false. The
        // pause gives the released replies time to reach the destroyed screen.
        assertFalse(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        }, 1000));

        // Clearing holding lets home() load normally for the rest of the test.
        TestSupport.holding.clear();
        final CMainActivity main = home();
        final BGARefreshLayout refresh = (BGARefreshLayout) main.findViewById(R.id.rl_refresh);
        refresh.beginLoadingMore();
        // Loading more is refused at once: the list has no further page, so the layout is not left
        // in its loading state.
        assertFalse(refresh.isLoadingMore());
        // From here on, hot-loan requests fail, so the pull-down refresh that follows fails.
        TestSupport.failing.add("api/xindai/GetHotLoan");
        refresh.beginRefreshing();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the network tip toast was shown and the refresh indicator has
                // stopped.
                return ShadowToast.showedToast(main.getString(R.string.net_tip)) && !refresh.isRefreshing();
            }
        });
    }
}
