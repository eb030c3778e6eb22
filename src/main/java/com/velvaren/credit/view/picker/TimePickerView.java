package com.velvaren.credit.view.picker;

/**
 * Holds the kinds of date picker (Type) that WheelTime and TimePickerViewDouble are built for.
 */
public class TimePickerView {

    /**
     * YEAR_MONTH_DAY shows year, month and day columns; YEAR_MONTH leaves out the day (the first
     * of the month is taken).
     */
    public enum Type {
        YEAR_MONTH_DAY, YEAR_MONTH
    }

    private TimePickerView() {
    }
}
