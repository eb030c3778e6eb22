package com.velvaren.credit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off switch: a rounded track (green when on) with a round knob. A tap toggles it, and the
 * knob can be dragged; on release the side the knob is nearer decides the state. A change made by
 * the user is reported to the OnChangedListener; setChecked changes it silently.
 */
public class SlidButton extends View {

    private static final int ON_COLOR = Color.parseColor("#12bb7f");
    private static final int OFF_COLOR = Color.parseColor("#CCCCCC");

    private boolean nowChoose = false;
    private OnChangedListener changedListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int touchSlop;
    private boolean dragging = false;
    private float downX;
    private float downKnobX;
    /**
     * Centre x of the knob while it is dragged.
     */
    private float dragKnobX;

    public SlidButton(Context context) {
        this(context, null);
    }

    public SlidButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void SetOnChangedListener(OnChangedListener listener) {
        this.changedListener = listener;
    }

    public void setChecked(boolean checked) {
        if (nowChoose != checked) {
            nowChoose = checked;
            invalidate();
        }
    }

    public boolean isCheck() {
        return nowChoose;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float knobRadius() {
        return (track.height() / 2f) - 2 * getResources().getDisplayMetrics().density;
    }

    private float knobMinX() {
        return track.left + track.height() / 2f;
    }

    private float knobMaxX() {
        return track.right - track.height() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (track.width() <= 0 || track.height() <= 0) {
            return;
        }
        float knobX;
        if (dragging) {
            knobX = dragKnobX;
        } else {
            knobX = nowChoose ? knobMaxX() : knobMinX();
        }
        boolean onSide = dragging ? knobX > (knobMinX() + knobMaxX()) / 2f : nowChoose;
        float radius = track.height() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(onSide ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, track.centerY(), knobRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downKnobX = nowChoose ? knobMaxX() : knobMinX();
                dragKnobX = downKnobX;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    dragKnobX = Math.max(knobMinX(), Math.min(knobMaxX(), downKnobX + dx));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean newState;
                if (dragging) {
                    newState = dragKnobX > (knobMinX() + knobMaxX()) / 2f;
                    dragging = false;
                } else {
                    newState = !nowChoose;
                    performClick();
                }
                changeByUser(newState);
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void changeByUser(boolean newState) {
        boolean changed = newState != nowChoose;
        nowChoose = newState;
        invalidate();
        if (changed && changedListener != null) {
            changedListener.OnChanged(this, nowChoose);
        }
    }

    public interface OnChangedListener {
        /**
         * checkState is the new state, true for on.
         */
        void OnChanged(View v, boolean checkState);
    }
}
