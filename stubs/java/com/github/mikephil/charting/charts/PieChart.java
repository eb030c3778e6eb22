/*
 * Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here
 * serves: a plain pie chart view. It keeps its PieData and draws it in onDraw: one arc per entry
 * sized by its share of the total, in the data set's colours, from the rotation angle on, with an
 * optional hole (a ring when the hole is transparent), value labels, centre text and an
 * animation that grows the slices. A tap highlights the slice under it, which moves out by the
 * data set's selection shift. Styling setters that this plain renderer does not draw keep their
 * values only.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PieChart extends View {

    private PieData mData;
    private final Legend mLegend = new Legend();
    private final Set<Integer> mHighlighted = new HashSet<Integer>();
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private boolean mTouchEnabled = true;
    private boolean mUsePercentValues;
    private String mDescription = "";
    private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private Typeface mCenterTextTypeface;
    private String mCenterText = "";
    private boolean mDrawHole = true;
    private boolean mHoleColorTransparent;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    private boolean mDrawSliceText = true;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mHighlightPerTapEnabled = true;
    private float mPhase = 1f;
    private ValueAnimator mAnimator;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(PieData data) {
        mData = data;
        mHighlighted.clear();
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Value labels show each slice's share of the total instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    /**
     * The description is kept but never drawn here, whereas MPAndroidChart draws it in a corner of
     * the chart.
     */
    public void setDescription(String description) {
        mDescription = description != null ? description : "";
    }

    /** Extra space (dp) around the pie. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
        invalidate();
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    public void setCenterTextTypeface(Typeface typeface) {
        mCenterTextTypeface = typeface;
    }

    public void setCenterText(String text) {
        mCenterText = text != null ? text : "";
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /** A transparent hole leaves the middle undrawn, so the pie becomes a ring. */
    public void setHoleColorTransparent(boolean enable) {
        mHoleColorTransparent = enable;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** Radius (percent of the pie's) of the see-through circle drawn around the hole when larger. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /** Draws each slice's x-value label on it. */
    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
        invalidate();
    }

    /**
     * The flag is only stored, and so is the deceleration coefficient: a drag never turns this
     * pie. In MPAndroidChart, a drag rotates the pie while rotation is enabled, and a fling slowed
     * by that coefficient follows.
     */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    /** Highlights the slices with these entry indexes; null clears every highlight. */
    public void highlightValues(int[] indexes) {
        // This takes plain entry indexes, whereas MPAndroidChart's highlightValues takes an array
        // of Highlight objects.
        mHighlighted.clear();
        if (indexes != null) {
            for (int i : indexes) {
                mHighlighted.add(i);
            }
        }
        invalidate();
    }

    /** Grows the slices from nothing over the longer of the two durations (ms). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Only one phase is animated here, and it scales every sweep, whereas MPAndroidChart runs
        // separate X and Y phases, each over its own duration.
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(Math.max(durationMillisX, durationMillisY));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mPhase = 0f;
        mAnimator.start();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float radius() {
        float shift = mData != null && mData.getDataSet() != null ? dp(mData.getDataSet().getSelectionShift()) : 0f;
        float w = getWidth() - getPaddingLeft() - getPaddingRight() - dp(mOffsetLeft) - dp(mOffsetRight);
        float h = getHeight() - getPaddingTop() - getPaddingBottom() - dp(mOffsetTop) - dp(mOffsetBottom);
        return Math.max(0f, Math.min(w, h) / 2f - shift);
    }

    private float centerX() {
        return getPaddingLeft() + dp(mOffsetLeft)
                + (getWidth() - getPaddingLeft() - getPaddingRight() - dp(mOffsetLeft) - dp(mOffsetRight)) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + dp(mOffsetTop)
                + (getHeight() - getPaddingTop() - getPaddingBottom() - dp(mOffsetTop) - dp(mOffsetBottom)) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, or with values that sum to zero, nothing at all is drawn here, whereas
        // MPAndroidChart draws its no-data text when no data is set.
        if (mData == null || mData.getDataSet() == null || mData.getYValueSum() <= 0f) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = mData.getYValueSum();
        float r = radius();
        float cx = centerX();
        float cy = centerY();
        boolean ring = mDrawHole && mHoleColorTransparent;
        float holeR = mDrawHole ? r * mHoleRadiusPercent / 100f : 0f;

        mSlicePaint.setStyle(ring ? Paint.Style.STROKE : Paint.Style.FILL);
        mSlicePaint.setStrokeWidth(r - holeR);
        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / total * 360f * mPhase;
            float drawn = Math.max(0f, sweep - set.getSliceSpace());
            float shift = mHighlighted.contains(i) ? dp(set.getSelectionShift()) : 0f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float dx = (float) (Math.cos(mid) * shift);
            float dy = (float) (Math.sin(mid) * shift);
            float sliceR = ring ? (r + holeR) / 2f : r;
            mOval.set(cx + dx - sliceR, cy + dy - sliceR, cx + dx + sliceR, cy + dy + sliceR);
            mSlicePaint.setColor(set.getColor(i));
            canvas.drawArc(mOval, angle, drawn, !ring, mSlicePaint);
            angle += sweep;
        }

        if (mDrawHole && !ring) {
            if (mTransparentCircleRadiusPercent > mHoleRadiusPercent) {
                mHolePaint.setColor(mTransparentCircleColor);
                mHolePaint.setAlpha(mTransparentCircleAlpha);
                canvas.drawCircle(cx, cy, r * mTransparentCircleRadiusPercent / 100f, mHolePaint);
            }
            mHolePaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, holeR, mHolePaint);
        }

        drawLabels(canvas, entries, total, r, holeR, cx, cy);

        if (mDrawCenterText && !TextUtils.isEmpty(mCenterText)) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTypeface(mCenterTextTypeface);
            canvas.drawText(mCenterText, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f, mTextPaint);
        }
    }

    /** Value labels and slice texts, in the middle of each slice's coloured part. */
    private void drawLabels(Canvas canvas, List<Entry> entries, float total, float r, float holeR,
                            float cx, float cy) {
        PieDataSet set = mData.getDataSet();
        if (!set.isDrawValuesEnabled() && !mDrawSliceText) {
            return;
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(mData.getValueTextColor());
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                mData.getValueTextSize(), getResources().getDisplayMetrics()));
        mTextPaint.setTypeface(mData.getValueTypeface());
        float labelR = (r + holeR) / 2f;
        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / total * 360f * mPhase;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (Math.cos(mid) * labelR);
            float y = cy + (float) (Math.sin(mid) * labelR);
            float line = mTextPaint.getFontSpacing();
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? Math.abs(e.getVal()) / total * 100f : e.getVal();
                String text = mData.getValueFormatter() != null
                        ? mData.getValueFormatter().getFormattedValue(value) : String.valueOf(value);
                canvas.drawText(text, x, y, mTextPaint);
                y += line;
            }
            if (mDrawSliceText && e.getXIndex() >= 0 && e.getXIndex() < mData.getXVals().size()) {
                canvas.drawText(mData.getXVals().get(e.getXIndex()), x, y, mTextPaint);
            }
            angle += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null || mData.getDataSet() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mHighlightPerTapEnabled) {
            int index = sliceAt(event.getX(), event.getY());
            if (index >= 0 && mHighlighted.contains(index)) {
                mHighlighted.clear();
            } else {
                mHighlighted.clear();
                if (index >= 0) {
                    mHighlighted.add(index);
                }
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The index of the slice under the point, or -1 outside the pie (or in its hole). */
    private int sliceAt(float x, float y) {
        float dx = x - centerX();
        float dy = y - centerY();
        double dist = Math.sqrt(dx * dx + dy * dy);
        float r = radius();
        if (dist > r || (mDrawHole && dist < r * mHoleRadiusPercent / 100f)) {
            return -1;
        }
        float touch = (float) Math.toDegrees(Math.atan2(dy, dx));
        float rel = ((touch - mRotationAngle) % 360f + 360f) % 360f;
        List<Entry> entries = mData.getDataSet().getEntries();
        float total = mData.getYValueSum();
        float start = 0f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / total * 360f;
            if (rel >= start && rel < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }
}
