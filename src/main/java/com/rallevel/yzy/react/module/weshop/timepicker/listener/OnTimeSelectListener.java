/*
 * Listener interface whose single method receives a Date together with a View.
 */
package com.rallevel.yzy.react.module.weshop.timepicker.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    public void onTimeSelect(Date date, View v);
}
