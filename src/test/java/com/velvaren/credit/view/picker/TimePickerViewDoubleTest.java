/*
 * Shows a TimePickerViewDouble in year-month-day mode over a bare FragmentActivity, turns its
 * wheels with pick and presses confirm three times. A span over 30 days and a start after the end
 * are each refused with a toast; the listener is not called and the picker stays open. A good
 * range reaches the listener as "start end", and the picker closes once the main looper is
 * advanced.
 */
package com.velvaren.credit.view.picker;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velvaren.credit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The date-range picker shown over a query screen: at most about a month, the start before the end. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerViewDoubleTest {

    /**
     * Holds the range handed to the listener; it stays null while every pick is refused.
     */
    private final String[] picked = new String[1];

    /** Turns the wheels to a start and an end date (months from 1) and presses the confirm button. */
    private static void pick(TimePickerViewDouble picker, int... ymdYmd) {
        ViewGroup row = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.timepicker)).getChildAt(0);
        int wheel = 0;
        // Values are given to the NumberPicker children of the first row in the order they sit
        // there, and other children are skipped, so the six arguments must follow that wheel
        // order.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof NumberPicker) {
                ((NumberPicker) row.getChildAt(i)).setValue(ymdYmd[wheel++]);
            }
        }
        picker.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void refusesALongSpanAndAReversedRangeAndHandsOnAGoodOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TimePickerViewDouble picker = new TimePickerViewDouble(activity, TimePickerView.Type.YEAR_MONTH_DAY);
        picker.setOnTimeSelectListener(new TimePickerViewDouble.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String date) {
                picked[0] = date;
            }
        });
        picker.show();
        picker.setTitle("选择查询日期");
        assertEquals("选择查询日期", ((TextView) picker.findViewById(R.id.tvTitle)).getText().toString());

        // 1 March to 15 April is 45 days, which is over the 30-day limit.
        pick(picker, 2024, 3, 1, 2024, 4, 15);
        assertEquals("查询时间跨度不能超过30天", ShadowToast.getTextOfLatestToast());
        // 20 April to 15 April puts the start after the end.
        pick(picker, 2024, 4, 20, 2024, 4, 15);
        assertEquals("开始日期必须小于结束日期", ShadowToast.getTextOfLatestToast());
        assertNull(picked[0]);
        assertTrue(picker.isShowing());

        // 20 March to 15 April is 26 days (11 left in March plus 15), which is within the limit.
        pick(picker, 2024, 3, 20, 2024, 4, 15);
        assertEquals("2024-03-20 2024-04-15", picked[0]);
        // The picker is still showing when the listener is called; advancing the main looper by
        // two seconds lets it close before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(picker.isShowing());
    }
}
