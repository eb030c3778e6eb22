/*
 * Base fragment that gives subclasses a shared preferences helper, image-loading shortcuts and
 * toast helpers, and turns pager-hint and show/hide changes into onVisible and onInvisible
 * callbacks. onCreate reuses the activity-wide helper when one exists. The image methods delegate
 * to static methods on CBaseActivity only while the fragment is attached. Both visibility
 * callbacks end in lazyLoad, which subclasses override.
 */
package com.velvaren.credit.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvaren.credit.SharePreference.SharePreferenceUtil;
import com.velvaren.credit.activity.CBaseActivity;
import com.velvaren.credit.common.CreditApplication;

/**
 * fragment基类
 */
public abstract class CBaseFragment extends Fragment implements View.OnClickListener{
    /**
     * Set in onCreate only when the fragment is attached; otherwise it stays null.
     */
    public SharePreferenceUtil sp;
    /**
     * 该参数标识Fragment是否可见
     */
    public boolean isVisible;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Prefers the static helper held by CBaseActivity. A new one, backed by the
            // application context and the "CreditLocalCache" file, is created only when that is
            // null.
            sp = CBaseActivity.sp;
            if (sp == null) {
                sp = new SharePreferenceUtil(CreditApplication.getInstance(), "CreditLocalCache");
            }
        }
    }

    /**
     * 根据 imgUrl 获取相应的图片
     *
     * @param uri
     * @param imageView
     */
    protected void disPlayImage(String uri, ImageView imageView) {
        // Calls made while the fragment is detached are dropped, not queued.
        if (getActivity() != null) {
            CBaseActivity.displayImage(uri, imageView);
        }

    }

    /**
     * 显示对应type的图片
     *
     * @param type_def_bg
     * @param uri
     * @param imageView
     */
    protected void disPlayImage(int type_def_bg, String uri, ImageView imageView) {
        if (getActivity() != null) {
            CBaseActivity.displayImage(type_def_bg, uri, imageView, true, true);
        }
    }

    protected Bitmap getBitmap(String uri) {
        // Returns null when the fragment is detached, so callers must handle null.
        return getActivity() == null ? null : CBaseActivity.getBitmap(uri);
    }

    protected void displayImg(int type_def_bg, String uri, ImageView imageView, boolean isCacheInMemory, boolean isCacheOnDisc) {
        if (getActivity() != null) {
            CBaseActivity.displayImgWithType(type_def_bg, uri, imageView, isCacheInMemory, isCacheOnDisc);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back after super stores it, so isVisible matches isVisibleToUser.
        // onHiddenChanged below updates isVisible the same way for show/hide transactions.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        // onVisible and onInvisible both call lazyLoad, so an override of lazyLoad runs on every
        // visibility change in either direction unless it checks isVisible.
        lazyLoad();
    }

    protected void lazyLoad() {

    }

    protected void onInvisible() {
        lazyLoad();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            isVisible = false;
            onInvisible();
        } else {
            isVisible = true;
            onVisible();
        }
    }


    /**
     * 显示短时toast
     *
     * @param resId 字符串资源Id
     */
    public void showShortToast(int resId) {
        // getString needs an attached fragment and throws IllegalStateException otherwise.
        Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示短时toast
     *
     * @param text 字符串
     */
    public void showShortToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示长时toast
     *
     * @param resId 字符串资源Id
     */
    public void showLongToast(int resId) {
        Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_LONG).show();
    }

    /**
     * 显示长时toast
     *
     * @param text 字符串
     */
    protected void showLongToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
}
