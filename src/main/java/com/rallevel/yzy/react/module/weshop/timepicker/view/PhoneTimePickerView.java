/*
 * Shows a date/time picker dialog with one NumberPicker column for each enabled entry of type.
 * Each column change writes into the working Calendar current through select, which keeps the day
 * valid and clamps the date into [start, end]. refresh then recomputes every column's min and max
 * from current and the bounds. Submit passes current's Date to the listener. show must run before
 * any column exists, because showDialog creates the pickers.
 */
package com.rallevel.yzy.react.module.weshop.timepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.rallevel.yzy.R;
import com.rallevel.yzy.react.module.weshop.timepicker.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * 时间选择器: one NumberPicker column per selected field, limited to the start/end range;
 * submit passes the picked date to OnTimeSelectListener.
 */
public class PhoneTimePickerView {

    /**
     * Indexes match type, UNITS and pickers. Index 6 holds DAY_OF_YEAR, but value() and select()
     * turn it into a week number.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.DAY_OF_YEAR};
    private static final String[] UNITS = {"年", "月", "日", "时", "分", "秒", "周"};
    /**
     * Column index of the month; Calendar.MONTH counts from 0, so this column adds 1 for display.
     */
    private static final int MONTH = 1;
    private static final int WEEK = 6;

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean isDialog;
    /**
     * Working copy that select and clamp change; it is the only date that submit reports.
     */
    private final Calendar current;
    private final String titleText;
    private final int submitColor;
    private final Calendar start;
    private final Calendar end;
    private final boolean[] type;
    /**
     * Entries stay null for hidden columns, and refresh and select skip them.
     */
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];

    public PhoneTimePickerView(Context context, OnTimeSelectListener listener, boolean isDialog,
                               Calendar date, String titleText, int submitColor,
                               Calendar startDate, Calendar endDate, boolean[] type) {
        this.context = context;
        this.listener = listener;
        this.isDialog = isDialog;
        // Cloned, so scrolling never changes the caller's Calendar.
        this.current = (Calendar) date.clone();
        this.titleText = titleText;
        this.submitColor = submitColor;
        this.start = startDate != null ? startDate : defaultBound(1900, Calendar.JANUARY, 1, 0, 0, 0);
        this.end = endDate != null ? endDate : defaultBound(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        this.type = type;
        // Pulls an initial date that is outside the bounds onto the nearest bound before anything
        // is shown.
        clamp();
    }

    private static Calendar defaultBound(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    /** Builds and shows the dialog on the main thread (callers may be on a bridge thread). */
    public void show() {
        new Handler(Looper.getMainLooper()).post(this::showDialog);
    }

    private void showDialog() {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_phone_time_picker, null);
        ((TextView) root.findViewById(R.id.time_picker_title)).setText(titleText);
        TextView submit = root.findViewById(R.id.time_picker_submit);
        submit.setTextColor(submitColor);
        LinearLayout columns = root.findViewById(R.id.time_picker_columns);
        for (int i = 0; i < FIELDS.length; i++) {
            if (!type[i]) {
                continue;
            }
            final int column = i;
            NumberPicker picker = new NumberPicker(context);
            // Blocks the picker's inner text field from taking focus, so values change only by
            // scrolling.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Without wrapping, scrolling past the maximum stops there instead of jumping back to
            // the minimum.
            picker.setWrapSelectorWheel(false);
            // Example: the value 3 in the month column is shown as "3月".
            picker.setFormatter(value -> value + UNITS[column]);
            picker.setOnValueChangedListener((p, oldVal, newVal) -> {
                select(column, newVal);
                // Every column is refreshed after a change, because a new year or month changes
                // the day range and the bounds limits of the lower columns.
                refresh();
            });
            columns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            pickers[i] = picker;
        }
        // Sets the bounds and values once before showing, because NumberPicker starts with a range
        // of 0..0.
        refresh();

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setTitle(titleText);
        root.findViewById(R.id.time_picker_cancel).setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            // Dismisses first, then passes a Date snapshot of current and the clicked view.
            listener.onTimeSelect(current.getTime(), v);
        });
        if (!isDialog) {
            // Bottom panel mode: the window sits at the bottom of the screen and fills its width.
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    /**
     * The value column i shows for a date: months count from 1, weeks are the 7-day blocks of
     * the year counted from 1 January (1..53).
     */
    private static int value(Calendar calendar, int i) {
        // Example: DAY_OF_YEAR 15 gives (15 - 1) / 7 + 1 = 3.
        if (i == WEEK) {
            return (calendar.get(Calendar.DAY_OF_YEAR) - 1) / 7 + 1;
        }
        // Example: February is 1 in Calendar.MONTH, so it is shown as 2.
        return calendar.get(FIELDS[i]) + (i == MONTH ? 1 : 0);
    }

    /** Sets column i to a shown value, keeping the day within the new month, then keeps the date in range. */
    private void select(int i, int value) {
        if (i == WEEK) {
            // Week w maps to the first day of that block; week 3 gives day (3 - 1) * 7 + 1 = 15.
            current.set(Calendar.DAY_OF_YEAR, (value - 1) * 7 + 1);
        } else if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
            current.set(Calendar.DAY_OF_MONTH, value);
        } else {
            int day = current.get(Calendar.DAY_OF_MONTH);
            // Moving to day 1 first stops a lenient rollover. Example: 31 January with month 2
            // picked in 2023 becomes 1 February, and then min(31, 28) gives 28 February rather
            // than early March.
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(FIELDS[i], value - (i == MONTH ? 1 : 0));
            current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        // Any edit can go past a bound, for example a later year that overshoots end, so the
        // result is pulled back into range.
        clamp();
    }

    private void clamp() {
        // Snaps the whole instant, down to the millisecond, onto the bound that was crossed.
        if (current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        } else if (current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
    }

    /** Gives every column its bounds for the current date and shows the current value. */
    private void refresh() {
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] == null) {
                continue;
            }
            int min;
            int max;
            // The year column always spans from the start year to the end year.
            if (i == 0) {
                min = start.get(Calendar.YEAR);
                max = end.get(Calendar.YEAR);
            } else if (i == WEEK) {
                min = 1;
                // 365 days give (365 - 1) / 7 + 1 = 53, and 366 days also give 53.
                max = (current.getActualMaximum(Calendar.DAY_OF_YEAR) - 1) / 7 + 1;
            } else {
                int offset = i == MONTH ? 1 : 0;
                // Uses current's own month and year; for February 2024 the day column is 1..29.
                min = current.getActualMinimum(FIELDS[i]) + offset;
                max = current.getActualMaximum(FIELDS[i]) + offset;
            }
            // Narrows only when every higher column matches the bound. Example: with start
            // 2020-03-15 and current in March 2020, the day minimum becomes 15.
            if (sameAbove(start, i)) {
                min = Math.max(min, value(start, i));
            }
            if (sameAbove(end, i)) {
                max = Math.min(max, value(end, i));
            }
            pickers[i].setMinValue(min);
            pickers[i].setMaxValue(max);
            // Set after the bounds, so the value always lies inside the new range.
            pickers[i].setValue(value(current, i));
        }
    }

    /** Whether the current date equals the bound in every column above column i. */
    private boolean sameAbove(Calendar bound, int i) {
        // The week column depends only on the year, so it compares index 0. Other columns compare
        // every index below i, including hidden ones, because value() reads the calendars
        // directly.
        int levels = i == WEEK ? 1 : i;
        for (int j = 0; j < levels; j++) {
            if (value(current, j) != value(bound, j)) {
                return false;
            }
        }
        return true;
    }
}
