/*
 * Callback interface whose single method receives a View.
 */
package com.rallevel.yzy.react.module.weshop.timepicker.listener;

import android.view.View;

/**
 * 自定义布局的监听
 * 回调接口，自定义布局中一些控件的点击
 */

public interface CustomListener{
    void customLayout(View v);
}
