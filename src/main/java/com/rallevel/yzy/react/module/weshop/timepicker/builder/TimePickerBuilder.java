/*
 * Fluent builder that gathers the time picker's options and passes them all to the
 * PhoneTimePickerView constructor in build(). Every setter returns this, so calls can be chained.
 * Any option that is not set keeps its default: the current time, a bottom panel, year/month/day
 * columns and the default submit colour.
 */
package com.rallevel.yzy.react.module.weshop.timepicker.builder;

import android.content.Context;

import com.rallevel.yzy.react.module.weshop.timepicker.listener.OnTimeSelectListener;
import com.rallevel.yzy.react.module.weshop.timepicker.view.PhoneTimePickerView;

import java.util.Calendar;

/**
 * 时间选择器的构建者: collects the options and builds a PhoneTimePickerView.
 */
public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private boolean isDialog;
    /**
     * Defaults to the moment the builder is created, not the moment build() is called.
     */
    private Calendar date = Calendar.getInstance();
    private String titleText;
    /**
     * ARGB value; the alpha byte FF makes the submit text fully opaque.
     */
    private int submitColor = 0xFF057DFF;
    /**
     * A null bound here makes PhoneTimePickerView fall back to 1900-01-01 00:00:00 for the start
     * and 2100-12-31 23:59:59 for the end.
     */
    private Calendar startDate;
    private Calendar endDate;
    // year, month, day, hour, minute, second, week
    private boolean[] type = new boolean[]{true, true, true, false, false, false, false};

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** true: a centred dialog; false: a panel at the bottom of the screen. */
    public TimePickerBuilder isDialog(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int submitColor) {
        this.submitColor = submitColor;
        return this;
    }

    /**
     * Replaces only the start bound; an end bound set earlier through setRangDate stays in place.
     */
    public TimePickerBuilder setStartDate(Calendar startDate) {
        this.startDate = startDate;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /**
     * The picker clones date, so changes made later to that Calendar do not reach it; startDate
     * and endDate are kept by reference.
     */
    public PhoneTimePickerView build() {
        return new PhoneTimePickerView(context, listener, isDialog, date, titleText, submitColor,
                startDate, endDate, type);
    }
}
