/*
 * Listener interface whose single method receives an untyped Object.
 */
package com.rallevel.yzy.react.module.weshop.timepicker.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
