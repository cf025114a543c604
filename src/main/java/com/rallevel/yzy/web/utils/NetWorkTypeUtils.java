/*
 * Maps the active network to one of four codes using ConnectivityManager's NetworkInfo.
 */
package com.rallevel.yzy.web.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型：0 无网络，1 wifi（及其他非移动网络），2 移动 2G/3G，3 移动 4G/5G
 */
public class NetWorkTypeUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_MOBILE_FAST = 3;

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected non-mobile type, such as Ethernet, counts as wifi.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_WIFI;
        }
        int subtype = info.getSubtype();
        // Only the LTE and NR subtypes count as fast; every other mobile subtype, unknown
        // included, gives 2.
        return subtype == TelephonyManager.NETWORK_TYPE_LTE || subtype == TelephonyManager.NETWORK_TYPE_NR
                ? NETWORK_MOBILE_FAST : NETWORK_MOBILE;
    }
}
