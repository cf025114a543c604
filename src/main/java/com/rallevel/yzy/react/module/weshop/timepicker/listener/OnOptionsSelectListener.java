/*
 * Listener with two methods: one takes three int options and a View, the other a double rate and a
 * View.
 */
package com.rallevel.yzy.react.module.weshop.timepicker.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int option2, int options3, View v);
    void onRateOptionsSelect(double rate, View v);
}
