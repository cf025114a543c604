// Stand-in for Baidu's com.baidu.mapapi.SDKInitializer: keeps the privacy consent and the
// initialisation that POI search needs (initialize refuses without the consent, as the SDK does).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static boolean agreePrivacy;
    private static boolean initialized;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("BDMapSDKException: not agree privacy (SDKInitializer.setAgreePrivacy)");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
