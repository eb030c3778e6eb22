/*
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no
 * registry here serves: the base of the pull-to-refresh list and grid. It wraps a real list view
 * (getRefreshableView()) that takes the adapter and item clicks. Pulling down is the support
 * library's SwipeRefreshLayout gesture and spinner and calls onPullDownToRefresh; dragging up
 * while the list is at its end calls onPullUpToRefresh and shows a "loading" footer. Both stay
 * until onRefreshComplete(). Both directions are always on (the app never changes the mode).
 * pullDownToRefresh() and pullUpToRefresh() do the same for a test or a program.
 *
 * Unlike the original, no loading row is added as a list header, so the positions that
 * OnItemClickListener receives are the adapter's own positions, as the app's item-click code
 * uses them (it indexes its data lists with the raw position).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public abstract class PullToRefreshBase<T extends AbsListView> extends SwipeRefreshLayout {

    /** Told when the user asks for fresh data at the top or more data at the bottom. */
    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mPullingUp;
    private float mDownY;
    private boolean mPullUpTriggered;
    private final int mTouchSlop;
    private final Paint mFooterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mFooterHeight;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list is built from the same attributes, so divider, columns, spacing and selector
        // given in the layout reach it; what belongs to the wrapper is taken off again.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(android.R.id.list);
        mRefreshableView.setVisibility(View.VISIBLE);
        mRefreshableView.setPadding(0, 0, 0, 0);
        mRefreshableView.setBackground(null);
        addView(mRefreshableView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFooterHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        mFooterPaint.setTextAlign(Paint.Align.CENTER);
        mFooterPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        setWillNotDraw(false);

        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mPullingUp || mOnRefreshListener2 == null) {
                    setRefreshing(false);
                    return;
                }
                mOnRefreshListener2.onPullDownToRefresh(PullToRefreshBase.this);
            }
        });
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return mRefreshableView.canScrollVertically(-1);
            }
        });
    }

    /** Builds the wrapped list view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** The wrapped list view. */
    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /** Ends a pull-down or pull-up: hides the spinner and the footer. */
    public void onRefreshComplete() {
        setRefreshing(false);
        if (mPullingUp) {
            mPullingUp = false;
            invalidate();
        }
    }

    /** Shows the spinner and calls onPullDownToRefresh, as a pull-down does. */
    public void pullDownToRefresh() {
        if (isBusy()) {
            return;
        }
        setRefreshing(true);
        if (mOnRefreshListener2 != null) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        } else {
            setRefreshing(false);
        }
    }

    /** Shows the footer and calls onPullUpToRefresh, as a pull-up at the end does. */
    public void pullUpToRefresh() {
        if (isBusy() || mOnRefreshListener2 == null) {
            return;
        }
        mPullingUp = true;
        invalidate();
        mOnRefreshListener2.onPullUpToRefresh(this);
    }

    private boolean isBusy() {
        return isRefreshing() || mPullingUp;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullUpTriggered = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // An upward drag while the list can go no further down is a pull-up.
                if (!mPullUpTriggered && isEnabled() && mDownY - ev.getY() > mTouchSlop
                        && !mRefreshableView.canScrollVertically(1)) {
                    mPullUpTriggered = true;
                    pullUpToRefresh();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPullingUp) {
            int top = getHeight() - mFooterHeight;
            mFooterPaint.setColor(Color.argb(230, 245, 245, 245));
            canvas.drawRect(0, top, getWidth(), getHeight(), mFooterPaint);
            mFooterPaint.setColor(Color.DKGRAY);
            float baseline = top + mFooterHeight / 2f - (mFooterPaint.descent() + mFooterPaint.ascent()) / 2f;
            canvas.drawText("正在加载...", getWidth() / 2f, baseline, mFooterPaint);
        }
    }
}
