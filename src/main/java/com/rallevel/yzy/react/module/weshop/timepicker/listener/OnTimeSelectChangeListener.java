/*
 * Listener interface whose single method receives a Date.
 */
package com.rallevel.yzy.react.module.weshop.timepicker.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    public void onTimeSelectChanged(Date date);
}
