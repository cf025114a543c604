/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package com.rallevel.yzy.react.module.weshop.timepicker.listener;

public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
