/*
 * Shows the React Native component registered as "CreateRepairOrder" in its own activity.
 */
package com.rallevel.yzy;

import com.facebook.react.ReactActivity;

/**
 * 创建报修单 (React Native 页面)
 */
public class RNCreateRepairOrderActivity extends ReactActivity {

    @Override
    protected String getMainComponentName() {
        return "CreateRepairOrder";
    }
}
