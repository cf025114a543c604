/*
 * Performs a single location lookup. setBaiduLocation configures GPS, address details and bd09ll
 * coordinates, registers a listener and starts the client. The first result received stops the
 * client and is handed to the caller's OnLocationListener.
 */
package com.rallevel.yzy.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位: starts the LocationClient, reports the first fix to the listener, then stops.
 */
public class CusLocation {

    private final LocationClient mLocationClient;
    private final OnLocationListener mListener;

    public CusLocation(Context context, OnLocationListener listener) {
        this.mLocationClient = new LocationClient(context);
        this.mListener = listener;
    }

    public void setBaiduLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        // The listener is added on every call, so call setBaiduLocation once per instance.
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Stops the client before notifying, so only this first result reaches the
                // listener. A new lookup needs a fresh start.
                mLocationClient.stop();
                mListener.onLocation(bdLocation);
            }
        });
        mLocationClient.start();
    }

    public interface OnLocationListener {
        void onLocation(BDLocation bdLocation);
    }
}
