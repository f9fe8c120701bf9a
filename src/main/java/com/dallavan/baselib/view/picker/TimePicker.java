/*
 * Fills three wheels from a Calendar, which holds today unless setTime gave a date. On confirm, it
 * writes the wheels back into that Calendar and hands its time to the listener. The day wheel's
 * top value is the chosen month's length, recomputed whenever the year or month wheel moves.
 */
package com.dallavan.baselib.view.picker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date on year, month and day wheels; the day wheel follows the month's length.
 */
public class TimePicker extends BasePicker {

    public enum Type {
        YEAR_MONTH_DAY
    }

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final Calendar calendar = Calendar.getInstance();
    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;
    private OnTimeSelectListener listener;

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    public TimePicker(Context context, Type type) {
        super(context);
    }

    /**
     * A null date leaves the wheels on today.
     */
    public void setTime(Date date) {
        calendar.setTime(date == null ? new Date() : date);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void addWheels(LinearLayout wheelLayout) {
        // A date outside 1900 to 2100 starts the year wheel at the nearer limit; for example, 1850
        // starts at 1900.
        int year = Math.min(Math.max(calendar.get(Calendar.YEAR), MIN_YEAR), MAX_YEAR);
        yearWheel = addWheel(wheelLayout, MIN_YEAR, MAX_YEAR, year);
        // Calendar months run from 0 to 11 and the wheel from 1 to 12, hence the +1 here and the
        // -1 wherever the wheel is read.
        monthWheel = addWheel(wheelLayout, 1, 12, calendar.get(Calendar.MONTH) + 1);
        dayWheel = addWheel(wheelLayout, 1, daysInMonth(), calendar.get(Calendar.DAY_OF_MONTH));
        // For example, February 2024 gives 29 and February 2023 gives 28; NumberPicker lowers a
        // chosen day above the new maximum to that maximum.
        NumberPicker.OnValueChangeListener lengthListener = (picker, oldVal, newVal) -> dayWheel.setMaxValue(daysInMonth());
        yearWheel.setOnValueChangedListener(lengthListener);
        monthWheel.setOnValueChangedListener(lengthListener);
    }

    private int daysInMonth() {
        Calendar month = Calendar.getInstance();
        // The Calendar is cleared so that no fields from the current moment remain; only the year,
        // the month and day 1 are set.
        month.clear();
        month.set(yearWheel.getValue(), monthWheel == null ? calendar.get(Calendar.MONTH) : monthWheel.getValue() - 1, 1);
        return month.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onConfirm() {
        // clear drops the hour and smaller fields, so the returned date is midnight of the chosen
        // day in the default time zone.
        calendar.clear();
        calendar.set(yearWheel.getValue(), monthWheel.getValue() - 1, dayWheel.getValue());
        if (listener != null) {
            listener.onTimeSelect(calendar.getTime());
        }
    }
}
