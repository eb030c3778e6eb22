/*
 * Loads the old home fragment into a plain FragmentActivity against the test server. It waits
 * until the loan list, the ticker and the banner pager have all been filled, then reads each
 * widget back. It then feeds a single banner through the fragment's private dealData by reflection
 * and taps it, to check the address the started intent carries.
 */
package com.velvaren.credit.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.bean.HomeADvo;
import com.velvaren.credit.view.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old home page: hot loans, the ticker of recent loans and the banners. */
@RunWith(RobolectricTestRunner.class)
public class COldHomeFragmentTest {

    @Test
    public void showsTheHotLoansTheTickerAndTheBanners() throws Exception {
        TestSupport.server();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        COldHomeFragment fragment = new COldHomeFragment();
        // commitNow creates the fragment's view at once, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();
        final ListView loans = (ListView) view.findViewById(R.id.lv_home_credit);
        final ViewFlipper ticker = (ViewFlipper) view.findViewById(R.id.vf_viewFlipper);
        final LinearLayout points = (LinearLayout) view.findViewById(R.id.ll_home_points);
        final MyViewPager banners = (MyViewPager) view.findViewById(R.id.vp_home_viewpager);

        assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three parts must be filled before any of them is read.
                return loans.getAdapter() != null && ticker.getChildCount() > 0 && banners.getAdapter() != null;
            }
        }, 10000));
        ListAdapter adapter = loans.getAdapter();
        List<String> names = new ArrayList<String>();
        // getView with no recycled view inflates every row, including those off screen, so every
        // name is read.
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, loans).findViewById(R.id.tv_home_credit_proname)).getText().toString());
        }
        // every product on sale, and not the one taken off
        assertEquals(25, names.size());
        assertTrue(names.contains("西岭极速贷"));
        assertFalse(names.contains("云杉旧版快贷"));

        assertEquals(8, ticker.getChildCount());
        List<String> gainers = new ArrayList<String>();
        for (int i = 0; i < ticker.getChildCount(); i++) {
            gainers.add(((TextView) ticker.getChildAt(i).findViewById(R.id.tv_gainer)).getText().toString());
        }
        // The ticker shows phone numbers with their middle digits masked.
        assertTrue(gainers.contains("138****2211"));
        assertTrue(ticker.isFlipping());
        assertEquals(3, points.getChildCount());

        // a banner's outside page gets no session, even with "10" in its address
        String outside = "https://example.com/act/10.html";
        // dealData replaces the banners with the one given, so the first image is this banner.
        ReflectionHelpers.callInstanceMethod(fragment, "dealData", ReflectionHelpers.ClassParameter.from(List.class,
                Collections.singletonList(new HomeADvo("1", "", outside))));
        ((ImageView[]) ReflectionHelpers.getField(fragment, "adviImageViews"))[0].performClick();
        // Equality shows that the address was passed on unchanged.
        assertEquals(outside, shadowOf(host).getNextStartedActivity().getStringExtra("url"));
    }
}
