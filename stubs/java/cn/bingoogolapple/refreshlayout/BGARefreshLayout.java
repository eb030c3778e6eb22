/*
 * Stand-in for the BGARefreshLayout library (cn.bingoogolapple.refreshlayout), which no registry
 * here serves: a refresh layout holding one content child. Pull-down is the support library's
 * SwipeRefreshLayout gesture and spinner; it calls the delegate's
 * onBGARefreshLayoutBeginRefreshing. Scrolling the content (a list or scroll view, the child itself
 * or the first one inside it) to its bottom calls onBGARefreshLayoutBeginLoadingMore; a true answer
 * keeps a "loading" footer until endLoadingMore(). beginRefreshing() and beginLoadingMore() do the
 * same for a test or a program.
 */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

public class BGARefreshLayout extends SwipeRefreshLayout {

    /** What the screens implement to load their data. */
    public interface BGARefreshLayoutDelegate {
        /** The user pulled down (or beginRefreshing() was called): load the first page again. */
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /**
         * The content reached its bottom (or beginLoadingMore() was called): load the next page.
         *
         * @return true when more is loading; the footer stays until endLoadingMore()
         */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private BGARefreshLayoutDelegate mDelegate;
    private BGAMeiTuanRefreshViewHolder mRefreshViewHolder;
    private boolean mPullDownRefreshEnable = true;
    private boolean mLoadingMore;
    private View mScrollTarget;
    private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mFooterHeight;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        mFooterPaint.setTextAlign(Paint.Align.CENTER);
        mFooterPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        setWillNotDraw(false);
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                callRefreshing();
            }
        });
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                View target = findScrollTarget();
                return target != null && target.canScrollVertically(-1);
            }
        });
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGAMeiTuanRefreshViewHolder refreshViewHolder) {
        mRefreshViewHolder = refreshViewHolder;
    }

    /** Turns the pull-down gesture (and beginRefreshing()) on or off; load-more is not affected. */
    public void setPullDownRefreshEnable(boolean pullDownRefreshEnable) {
        mPullDownRefreshEnable = pullDownRefreshEnable;
        if (!pullDownRefreshEnable) {
            setRefreshing(false);
        }
        super.setEnabled(pullDownRefreshEnable);
    }

    /** Shows the refreshing spinner and calls the delegate, as a pull-down does. */
    public void beginRefreshing() {
        if (!mPullDownRefreshEnable || isRefreshing()) {
            return;
        }
        setRefreshing(true);
        callRefreshing();
    }

    /** Hides the refreshing spinner. */
    public void endRefreshing() {
        setRefreshing(false);
    }

    /**
     * Asks the delegate for more, as reaching the bottom does. Nothing happens while a refresh or
     * a load-more is running, or when the view holder turned load-more off.
     */
    public void beginLoadingMore() {
        if (mDelegate == null || mLoadingMore || isRefreshing()
                || (mRefreshViewHolder != null && !mRefreshViewHolder.isLoadingMoreEnabled())) {
            return;
        }
        mLoadingMore = true;
        invalidate();
        boolean loading = mDelegate.onBGARefreshLayoutBeginLoadingMore(this);
        if (!loading) {
            endLoadingMore();
        }
    }

    /** Hides the load-more footer; the next time the bottom is reached asks for more again. */
    public void endLoadingMore() {
        if (mLoadingMore) {
            mLoadingMore = false;
            invalidate();
        }
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    private void callRefreshing() {
        if (mDelegate != null) {
            mDelegate.onBGARefreshLayoutBeginRefreshing(this);
        } else {
            // Nobody loads anything: close the spinner again.
            setRefreshing(false);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findScrollTarget();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        findScrollTarget();
    }

    /**
     * The view whose scrolling is watched: the content child when it scrolls itself, otherwise the
     * first list or scroll view inside it. Hooks the bottom check onto it the first time.
     */
    private View findScrollTarget() {
        if (mScrollTarget != null && mScrollTarget.getParent() != null) {
            return mScrollTarget;
        }
        mScrollTarget = null;
        for (int i = 0; i < getChildCount() && mScrollTarget == null; i++) {
            View child = getChildAt(i);
            if (child.getClass().getName().equals("android.support.v4.widget.CircleImageView")) {
                continue; // the spinner of SwipeRefreshLayout
            }
            mScrollTarget = findScrollable(child);
        }
        if (mScrollTarget != null) {
            mScrollTarget.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    checkBottomReached(v);
                }
            });
        }
        return mScrollTarget;
    }

    private static View findScrollable(View view) {
        if (view instanceof AbsListView || view instanceof ScrollView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Load-more starts when the content was scrolled down to its very end: it can scroll up but
     * no further down. Content that fits the screen never gets there (use beginLoadingMore()).
     */
    private void checkBottomReached(View target) {
        if (target.canScrollVertically(-1) && !target.canScrollVertically(1)) {
            if (target instanceof AbsListView) {
                AbsListView list = (AbsListView) target;
                if (list.getAdapter() == null || list.getLastVisiblePosition() < list.getAdapter().getCount() - 1) {
                    return;
                }
            }
            beginLoadingMore();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mLoadingMore) {
            int top = getHeight() - mFooterHeight;
            mFooterPaint.setColor(Color.argb(230, 245, 245, 245));
            canvas.drawRect(0, top, getWidth(), getHeight(), mFooterPaint);
            mFooterPaint.setColor(Color.DKGRAY);
            String text = mRefreshViewHolder != null ? mRefreshViewHolder.getLoadingMoreText() : "加载中...";
            float baseline = top + mFooterHeight / 2f - (mFooterPaint.descent() + mFooterPaint.ascent()) / 2f;
            canvas.drawText(text, getWidth() / 2f, baseline, mFooterPaint);
        }
    }
}
