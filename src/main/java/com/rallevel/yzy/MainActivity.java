/*
 * Hosts the React Native component registered as "yzy". The BaseActivity hooks for layout, init
 * and data loading are left empty.
 */
package com.rallevel.yzy;

import com.rallevel.yzy.base.BaseActivity;

/**
 * RN宿主页面
 */
public class MainActivity extends BaseActivity {

    @Override
    protected String getMainComponentName() {
        return "yzy";
    }

    @Override
    public int layoutId() {
        return 0;
    }

    @Override
    public void init() {
    }

    @Override
    public void getData() {
    }
}
