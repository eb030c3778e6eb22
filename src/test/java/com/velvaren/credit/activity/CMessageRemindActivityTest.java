/*
 * Loads the message list from the stub server and checks paging and the offline path. The first
 * load shows 10 rows, a pull-up adds the last 3, a further pull-up only shows the no-more toast,
 * and a pull-down reloads the first page. With the base URL pointed at a closed port, the retry
 * view and the failure toast appear. Once the URL is restored, a tap on the retry picture loads
 * the list. The rows helper counts a state as reached only when the refresh has finished.
 */
package com.velvaren.credit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.constant.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The message list (api/sys/pushmessage, 10 a page), opened from [Home] or a push. */
@RunWith(RobolectricTestRunner.class)
public class CMessageRemindActivityTest {

    /** The user's own 5 messages (newest first) and the 8 to everyone: two pages, then no more. */
    @Test
    public void pagesThroughTheUsersMessagesNewestFirst() throws Exception {
        StubServer s = TestSupport.server();
        State.User u = TestSupport.loggedIn("13962550001");
        // The messages are added in order, and the list is newest first, so the top row is the
        // fifth one.
        for (int i = 1; i <= 5; i++) {
            s.state.addMessage(u, "借款审核通过", "第" + i + "笔借款已放款");
        }
        CMessageRemindActivity a = Robolectric.buildActivity(CMessageRemindActivity.class, new Intent()).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.messages_listview);
        // Page 0 holds 10 of the 13 messages: 5 for this user and 8 for everyone.
        assertTrue(TestSupport.waitFor(rows(list, 10), 5000));
        View first = list.getRefreshableView().getAdapter().getView(0, null, list.getRefreshableView());
        assertEquals("借款审核通过", text(first, R.id.message_style));
        assertEquals("第5笔借款已放款", text(first, R.id.information_brief));
        // The date must look like yyyy-MM-dd HH:mm:ss.
        assertTrue(text(first, R.id.information_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Page 1 adds the remaining 3 rows, for 13 in all.
        list.pullUpToRefresh();
        assertTrue(TestSupport.waitFor(rows(list, 13), 5000));
        // page 1 is the last (ceil(13/10) = 2 pages, indexes 0..1), so the next pull-up asks nothing more
        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each try pulls up again and idles the looper for 500 ms, so the toast can appear
                // within the 5000 ms wait.
                list.pullUpToRefresh();
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                return "没有更多数据了".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
        // Pulling past the last page adds no rows.
        assertEquals(13, list.getRefreshableView().getAdapter().getCount());

        // A pull-down reloads page 0 and replaces the list, so it is back to 10 rows.
        list.pullDownToRefresh();
        assertTrue(TestSupport.waitFor(rows(list, 10), 5000));
    }

    /** No connection: the retry view and its toast; a tap on the picture after the network is back loads the list. */
    @Test
    public void noConnectionShowsTheRetryViewUntilATapLoadsTheList() throws Exception {
        StubServer s = TestSupport.server();
        // Binding port 0 picks a free port; closing it at once leaves a port where connections are
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // baseurl is a static field read by every request, so it is restored in finally whether or
        // not the checks pass.
        AppConfig.baseurl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        final CMessageRemindActivity a;
        try {
            a = Robolectric.buildActivity(CMessageRemindActivity.class, new Intent()).setup().get();
            assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return a.findViewById(R.id.rl_no_net).getVisibility() == View.VISIBLE;
                }
            }, 5000));
            assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restoring it before the tap below lets the retry reach the stub server.
            AppConfig.baseurl = s.baseUrl();
        }
        // logged out (userid -1): the list has no login gate and shows the messages to everyone
        a.findViewById(R.id.iv_no_net).performClick();
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.messages_listview);
        // With no user logged in, only the 8 messages for everyone are listed.
        assertTrue(TestSupport.waitFor(rows(list, 8), 5000));
        assertEquals(View.GONE, a.findViewById(R.id.rl_no_net).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /**
     * The count must match exactly and no refresh may be running, so a list that is still
     * refreshing does not count as done.
     */
    private static Callable<Boolean> rows(final PullToRefreshListView list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = list.getRefreshableView().getAdapter();
                return adapter != null && adapter.getCount() == n && !list.isRefreshing();
            }
        };
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
