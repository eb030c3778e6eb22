/*
 * Date-range picker dialog. It inflates pickerview_time_new into the base picker's content area
 * and presets WheelTime with the current date and time plus a begin date one month back. On
 * submit, the getTime2 string is split into start and end, converted through Utils.data and
 * checked for span and then order. Only a range that passes both checks reaches the listener
 * before the dialog closes.
 */
package com.velvaren.credit.view.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velvaren.credit.R;
import com.velvaren.credit.util.Utils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class TimePickerViewDouble extends BasePickerView implements View.OnClickListener {

    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";
    Context context;

    private OnTimeSelectListener timeSelectListener;

    private View btnSubmit;

    private TextView tvTitle;


    WheelTime wheelTime;
    private View btnCancel;

    public TimePickerViewDouble(Context context, TimePickerView.Type type) {
        super(context);
        this.context = context;
        // The inflate must come before the findViewById lookups below, which need the views from
        // this layout.
        LayoutInflater.from(context).inflate(R.layout.pickerview_time_new, contentContainer);
        // -----确定按钮
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setTag(TAG_SUBMIT);
        btnSubmit.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);


        // ----时间转轮
        final View timepickerview = findViewById(R.id.timepicker);
        wheelTime = new WheelTime(timepickerview, type);

        //默认选中当前时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);


        int yearBegin = calendar.get(Calendar.YEAR);//默认的开始年份
        int monthBegin = calendar.get(Calendar.MONTH) - 1;
        int dayBegin = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar months are zero-based, and adding -1 wraps: in May (4) monthBeginClick is 3,
        // and in January (0) it is 11.
        calendar.add(Calendar.MONTH, -1);
        int monthBeginClick = calendar.get(Calendar.MONTH);
        // In January the begin month is December of the prior year, so yearBegin is taken from a
        // fresh date one year back; for year Y it becomes Y-1.
        if (month == 0) {
            calendar.setTime(new Date());
            calendar.add(Calendar.YEAR, -1);
            yearBegin = calendar.get(Calendar.YEAR);
        }

        wheelTime.setPicker(year, month, day, hours, minute, yearBegin, monthBeginClick, dayBegin);
    }

    public void setRange(int startYear, int endYear) {
        wheelTime.setStartYear(startYear);
        wheelTime.setEndYear(endYear);
    }

    public void setTime(Date date) {
    }

    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }

    @Override
    public void onClick(View v) {

        String tag = (String) v.getTag();
        // Any tag other than cancel is treated as submit. With no listener set, submit does
        // nothing and the dialog stays open.
        if (tag.equals(TAG_CANCEL)) {
            dismiss();
        } else {
            if (timeSelectListener != null) {
                // getTime2 must hold at least two space-separated parts, the first being the start
                // and the second the end; the unsplit string goes to the listener.
                String[] time2 = wheelTime.getTime2().split(" ");
                BigDecimal timeStart = new BigDecimal(Utils.data(time2[0]));//开始时间1
                BigDecimal timeEnd = new BigDecimal(Utils.data(time2[1]));//结束时间1
                BigDecimal subtract = timeEnd.subtract(timeStart);
                // Span is checked before order. An end before the start gives a negative
                // difference that passes this test and is then caught by the next one. On either
                // failure a toast shows and the dialog stays open.
                if (subtract.intValue() > 2678400) {
                    Toast.makeText(context, "查询时间跨度不能超过30天", Toast.LENGTH_SHORT).show();

                } else if (timeStart.intValue() > timeEnd.intValue()) {
                    Toast.makeText(context, "开始日期必须小于结束日期", Toast.LENGTH_LONG).show();
                } else {
                    timeSelectListener.onTimeSelect(wheelTime.getTime2());
                    dismiss();
                }
            }
        }

    }

    public interface OnTimeSelectListener {
        void onTimeSelect(String date);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }


    public void setTitle(String text) {
        tvTitle.setText(text);
    }

}
