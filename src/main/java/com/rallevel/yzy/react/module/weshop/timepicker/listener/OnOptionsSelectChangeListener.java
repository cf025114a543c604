/*
 * Listener interface that receives three int option values in one call.
 */
package com.rallevel.yzy.react.module.weshop.timepicker.listener;

public interface OnOptionsSelectChangeListener {
    public void onOptionsSelectChanged(int options1, int option2, int options3);
}
