package com.velvaren.credit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velvaren.credit.util.IRiseNumber;

import java.text.DecimalFormat;

/**
 * A TextView that counts up from 0 to a number when start() is called (the quota figure). Whole
 * numbers are shown without decimals, others with two.
 */
public class MoneyView extends TextView implements IRiseNumber {

    private static final long DEFAULT_DURATION = 1500;

    private float number;
    private boolean isInt = true;
    private long duration = DEFAULT_DURATION;
    private EndListener endListener;
    private ValueAnimator animator;
    private final DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    public MoneyView(Context context) {
        super(context);
    }

    public MoneyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoneyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public MoneyView setNumber(float number) {
        return setNumber(number, false);
    }

    @Override
    public MoneyView setNumber(int number) {
        return setNumber(number, true);
    }

    /**
     * isInt shows the number as a whole number (any fraction is dropped).
     */
    @Override
    public MoneyView setNumber(float number, boolean isInt) {
        this.number = isInt ? (int) number : number;
        this.isInt = isInt;
        return this;
    }

    @Override
    public MoneyView setDuration(long time) {
        this.duration = time;
        return this;
    }

    /**
     * Counts from 0 to the number over the duration; a count still running is cancelled and
     * restarted.
     */
    @Override
    public void start() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        if (isInt) {
            animator = ValueAnimator.ofInt(0, (int) number);
        } else {
            animator = ValueAnimator.ofFloat(0f, number);
        }
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showNumber(((Number) animation.getAnimatedValue()).floatValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showNumber(number);
                if (endListener != null) {
                    endListener.onEndFinish();
                }
            }
        });
        animator.start();
    }

    @Override
    public void setOnEnd(EndListener callback) {
        this.endListener = callback;
    }

    private void showNumber(float value) {
        if (isInt) {
            setText(String.valueOf((int) value));
        } else {
            setText(decimalFormat.format(value));
        }
    }

    /**
     * A count still running when the view leaves the window jumps to its end value.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
    }

    /**
     * Called once the count has reached the number.
     */
    public interface EndListener {
        void onEndFinish();
    }
}
