/*
 * Stand-in for the BGARefreshLayout library (cn.bingoogolapple.refreshlayout), which no registry
 * here serves: the "MeiTuan" style holder of the refresh layout's look. It keeps the resource ids
 * the app gives it (the pull-down circle is the support library's SwipeRefreshLayout spinner, so
 * they are only kept), whether load-more is on and the load-more footer text, which
 * BGARefreshLayout reads.
 */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;

public class BGAMeiTuanRefreshViewHolder {

    private final boolean mLoadingMoreEnabled;
    private int mPullDownImageResource;
    private int mChangeToReleaseRefreshAnimResId;
    private int mRefreshingAnimResId;
    private final String mLoadingMoreText = "加载中...";

    /**
     * @param context            the screen's context (the look needs nothing from it here)
     * @param loadingMoreEnabled whether the layout offers load-more at the bottom of its content
     */
    public BGAMeiTuanRefreshViewHolder(Context context, boolean loadingMoreEnabled) {
        mLoadingMoreEnabled = loadingMoreEnabled;
    }

    /** Image shown while pulling down (a drawable or mipmap id). */
    public void setPullDownImageResource(int resId) {
        mPullDownImageResource = resId;
    }

    /** Animation shown once the pull is far enough to refresh on release (an animation-list id). */
    public void setChangeToReleaseRefreshAnimResId(int resId) {
        mChangeToReleaseRefreshAnimResId = resId;
    }

    /** Animation shown while refreshing (an animation-list id). */
    public void setRefreshingAnimResId(int resId) {
        mRefreshingAnimResId = resId;
    }

    public boolean isLoadingMoreEnabled() {
        return mLoadingMoreEnabled;
    }

    /** Text of the footer shown while more is loading. */
    public String getLoadingMoreText() {
        return mLoadingMoreText;
    }
}
