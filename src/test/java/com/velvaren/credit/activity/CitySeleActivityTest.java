package com.velvaren.credit.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.velvaren.credit.R;
import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.view.SideBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.velvaren.credit.activity.MarketSteps.nextIntent;
import static com.velvaren.credit.activity.MarketSteps.start;
import static com.velvaren.credit.activity.MarketSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose a city from the list (side index, search), the hot cities or the location; [Home] shows it. */
@RunWith(RobolectricTestRunner.class)
public class CitySeleActivityTest {

    @After
    public void backToTheDefaultFix() {
        LocationClient.mockCity = "北京市";
    }

    static String saved(SharePreferenceUtil sp) {
        return sp.getCurrentCity() + " " + sp.getCurrentCityID();
    }

    /** A finger on the letter of the side index. */
    static void touch(SideBar bar, String letter) {
        List<String> letters = ReflectionHelpers.getField(bar, "letters");
        float y = (letters.indexOf(letter) + 0.5f) * bar.getHeight() / letters.size();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
    }

    @Test
    public void chooseACity() throws Exception {
        TestSupport.server();
        // [Home] locates once: Beijing is saved; its city row opens the choice
        ActivityController<CMainActivity> home = Robolectric.buildActivity(CMainActivity.class).setup();
        SharePreferenceUtil sp = new SharePreferenceUtil(home.get(), "CreditLocalCache");
        assertEquals("北京市 110100", saved(sp));
        home.get().findViewById(R.id.tv_home_city_name).performClick();
        Intent choose = nextIntent(home.get());

        // now the phone is in Shanghai: the switch dialog; "cancel" keeps Beijing
        LocationClient.mockCity = "上海市";
        CitySeleActivity c = start(CitySeleActivity.class, choose);
        View v = c.getWindow().getDecorView();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("定位到您的城市是上海市,是否要切换到上海市", text(d.getWindow().getDecorView(), R.id.tv_switch_name));
        d.findViewById(R.id.tv_cancel).performClick();
        assertEquals("当前城市-北京市 上海市", text(v, R.id.tv_current_city) + " " + text(v, R.id.btn_city_name));

        // the side index: touching "S" brings the first S city to the top of the list
        SideBar bar = (SideBar) c.findViewById(R.id.sidrbar);
        ListView list = (ListView) c.findViewById(R.id.country_lvcountry);
        touch(bar, "S");
        assertEquals("S", text(v, R.id.dialog));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("三门峡市", text(list.getChildAt(0), R.id.tv_sort_city_name));
        // searching (in pinyin of either case, or in Chinese) leaves the matching cities; a tap chooses one
        TextView search = (TextView) c.findViewById(R.id.et_city_search);
        search.setText("Shenz");
        assertEquals("深圳市", name(list, 0));
        list.performItemClick(null, 0, 0);
        assertEquals("深圳市 440300", saved(sp));
        assertTrue(c.isFinishing());

        LocationClient.mockCity = "深圳市";
        c = start(CitySeleActivity.class, choose);
        search = (TextView) c.findViewById(R.id.et_city_search);
        list = (ListView) c.findViewById(R.id.country_lvcountry);
        search.setText("杭州");
        assertEquals("1 杭州市", list.getAdapter().getCount() + " " + name(list, 0));
        // the search cleared: the whole list under the hot cities again
        search.setText("");
        String first = name(list, 1);
        list.performItemClick(null, 1, 1);
        assertEquals(first, sp.getCurrentCity());
        c = start(CitySeleActivity.class, choose);
        ((GridView) c.findViewById(R.id.gv_hot_city)).performItemClick(null, 4, 4);
        assertEquals("杭州市 330100", saved(sp));

        // the located city's button
        LocationClient.mockCity = "上海市";
        c = start(CitySeleActivity.class, choose);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        c.findViewById(R.id.btn_city_name).performClick();
        assertEquals("上海市 310100", saved(sp));
        // switching from the dialog takes the located city's name and id
        LocationClient.mockCity = "广州市";
        c = start(CitySeleActivity.class, choose);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("广州市 440100", saved(sp));
        assertTrue(c.isFinishing());
        home.pause().resume();
        assertEquals("广州市", text(home.get().getWindow().getDecorView(), R.id.tv_home_city_name));
    }

    /** The city at this position of the list (the header of hot cities, when shown, is position 0). */
    static String name(ListView l, int position) {
        return ((com.velvaren.credit.view.CitySortModel) l.getAdapter().getItem(position)).getName();
    }
}
