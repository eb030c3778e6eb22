/*
 * The letters sit in equal-height bands between the top and bottom padding. onDraw and
 * dispatchTouchEvent both work out the bands from that same division, so a touch at a given height
 * lands on the letter drawn there. The field choose links the two: touch handling sets it and
 * redraws, and onDraw colours and bolds that letter. Moving into a new band reports its letter
 * once and shows it in the text view; lifting or cancelling clears the selection and hides the
 * text view.
 */
package com.velvaren.credit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The letter index at the right of the city list: the letters are drawn top to bottom, and
 * touching or sliding over one reports it and shows it large in the TextView given to
 * setTextView.
 */
public class SideBar extends View {

    private static final int SELECTED_COLOR = Color.parseColor("#12bb7f");
    private static final int NORMAL_COLOR = Color.parseColor("#666666");
    private static final int TOUCH_BACKGROUND = Color.parseColor("#22000000");

    /**
     * A to Z and then "#", which is the order PinyinComparator sorts cities in, so the bands run
     * in list order.
     */
    private List<String> letters = new ArrayList<String>(Arrays.asList("A", "B", "C", "D", "E", "F",
            "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z", "#"));
    /**
     * Index of the letter under the finger, -1 when not touched.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The view that shows the touched letter; it is made visible while a letter is touched.
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    /**
     * Replaces the letters shown (in the order given).
     */
    public void setIndexText(ArrayList<String> indexText) {
        // The list is copied, so later changes to the caller's list do not reach the view. choose
        // is reset so an old index cannot point past a shorter list.
        letters = new ArrayList<String>(indexText);
        choose = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = letters.size();
        if (size == 0) {
            return;
        }
        int width = getWidth();
        float singleHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) size;
        // The text is capped at 12sp but shrinks to 90% of a band when bands are small. For
        // example, 270px over 27 letters gives 10px bands; at a scaled density of 3, 12sp is 36px,
        // so the text is 9px.
        float textSize = Math.min(12 * getResources().getDisplayMetrics().scaledDensity, singleHeight * 0.9f);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < size; i++) {
            boolean selected = i == choose;
            paint.setColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            paint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float centreY = getPaddingTop() + singleHeight * i + singleHeight / 2f;
            // ascent is negative, so subtracting the mean of ascent and descent puts the glyphs'
            // middle on the band's centre.
            canvas.drawText(letters.get(i), width / 2f, centreY - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int size = letters.size();
        if (size == 0) {
            return super.dispatchTouchEvent(event);
        }
        float y = event.getY() - getPaddingTop();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // For example, a height of 540 with 27 letters and y = 100 gives 100 / 540 * 27 = 5.0, so
        // index 5 ("F"). A touch just above the padding truncates toward zero to index 0. Below
        // the bottom the index reaches size or more, which the range check skips. A zero height
        // gives -1, which also never matches.
        int index = height > 0 ? (int) (y / height * size) : -1;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                setBackgroundColor(TOUCH_BACKGROUND);
                // Comparing with choose reports a letter only on entering its band, not on every
                // move inside it.
                if (index != choose && index >= 0 && index < size) {
                    String letter = letters.get(index);
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letter);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = index;
                    invalidate();
                }
                break;
        }
        // Consuming every event, the down included, keeps the rest of the gesture coming to this
        // view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        /**
         * s is the touched letter.
         */
        void onTouchingLetterChanged(String s);
    }
}
