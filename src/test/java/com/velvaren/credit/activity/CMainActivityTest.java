/*
 * Checks the main screen's four tabs, its recreation and its push alias. Each tab tap must show
 * exactly its own page, mark exactly its own tab, and fill that page's list, or show the login
 * prompt on the last page. After recreation there must still be four pages, one of them shown. A
 * logged-in user's id must become the push alias.
 */
package com.velvaren.credit.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs and the push alias it sets. */
@RunWith(RobolectricTestRunner.class)
public class CMainActivityTest {

    /**
     * The view is cast to AdapterView so one helper covers both lists and the grid; it waits up to
     * 10 s for at least one row.
     */
    private static boolean filled(final View list) throws Exception {
        return TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AdapterView<?> v = (AdapterView<?>) list;
                return v.getAdapter() != null && v.getAdapter().getCount() > 0;
            }
        }, 10000);
    }

    @Test
    public void tappingATabShowsItsPageWithItsContent() throws Exception {
        TestSupport.server();
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class).setup().get();
        // The two arrays run in parallel; 0 marks the last tab, whose page has no list.
        int[] tabs = {R.id.tab_rb_index, R.id.tab_rb_mark, R.id.tab_rb_discover, R.id.tab_rb_my};
        int[] lists = {R.id.lv_home_credit, R.id.lv_edu, R.id.lv_discover, 0};
        // The fragment list is read once and indexed like the tabs, so it must hold the pages in
        // tab order.
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        // The tabs are tapped from last to first, so the first tab is tapped only after another
        // page has been shown.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            // Idling the main looper runs any pending fragment transaction before visibility is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < tabs.length; j++) {
                assertEquals("tab " + i + ", page " + j, i == j, pages.get(j).isVisible());
                assertEquals(i == j, main.findViewById(tabs[j]).isSelected());
            }
            View page = pages.get(i).getView();
            if (lists[i] != 0) {
                assertTrue("tab " + i + " lists its content", filled(page.findViewById(lists[i])));
            } else {
                // With no user logged in, the last page shows the login prompt in place of a
                // nickname.
                assertEquals("请先登录/注册", ((TextView) page.findViewById(R.id.tv_user_nickname)).getText().toString());
            }
        }
        // The second page also holds a grid, checked once the loop is done.
        assertTrue(filled(pages.get(1).getView().findViewById(R.id.gv_edu)));
    }

    @Test
    public void turningThePhoneKeepsOnePageATabWithOneShown() throws Exception {
        TestSupport.server();
        ActivityController<CMainActivity> c = Robolectric.buildActivity(CMainActivity.class).setup();
        // Recreating rebuilds the activity as a rotation would; the pages must not be duplicated
        // or all hidden.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        List<Fragment> pages = c.get().getSupportFragmentManager().getFragments();
        for (Fragment f : pages) {
            shown += f.isVisible() ? 1 : 0;
        }
        // Both numbers go into one string, so a failure shows the page count and the shown count
        // together.
        assertEquals("4 pages, 1 shown", pages.size() + " pages, " + shown + " shown");
    }

    @Test
    public void theMainScreenSetsThePushAliasToTheUserId() throws Exception {
        State.User u = TestSupport.loggedIn("13977600001");
        Robolectric.buildActivity(CMainActivity.class).setup();
        // The alias is read by reflection from the push library's static field.
        assertEquals(String.valueOf(u.id), ReflectionHelpers.getStaticField(JPushInterface.class, "sAlias"));
    }
}
