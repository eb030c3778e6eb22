package com.velvaren.credit.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.velvaren.credit.R;
import com.velvaren.credit.TestSupport;
import com.velvaren.credit.activity.CMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * [My] "share" toggles the share grid; here no WeChat, QQ or Weibo app is installed, so every
 * target ends in what the app shows then, and the grid closes after each pick.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {

    @Test
    public void eachShareTargetTellsThatItsAppIsMissing() throws Exception {
        TestSupport.server();
        CMainActivity main = Robolectric.buildActivity(CMainActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.tab_rb_my).performClick();
        String[] shown = {"onError: 未安装QQ", "分享失败，请先安装微信", "未安装微博客户端，请先安装微博",
                "分享失败，请先安装微信", "onError: 未安装QQ"};
        for (int target = 0; target < shown.length; target++) {
            main.cMyFragment.getView().findViewById(R.id.rl_my_share).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share.isShowing());
            GridView grid = (GridView) share.findViewById(R.id.gv_share);
            assertEquals(5, grid.getAdapter().getCount());
            ShadowToast.reset();
            grid.performItemClick(null, target, target);
            ShadowLooper.idleMainLooper();
            assertEquals(shown[target], ShadowToast.getTextOfLatestToast());
            assertFalse(share.isShowing());
        }
        // the row toggles: a second tap closes the open grid
        main.cMyFragment.getView().findViewById(R.id.rl_my_share).performClick();
        main.cMyFragment.getView().findViewById(R.id.rl_my_share).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
