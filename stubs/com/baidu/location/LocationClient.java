// Stand-in for Baidu's com.baidu.location.LocationClient: the fix comes from Android's
// LocationManager (newest last known location of the chosen providers, else the next update) and
// its address from android.location.Geocoder; listeners get it on the main thread. Nothing is
// located before setAgreePrivacy(true) (the privacy consent), as with the real SDK.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static boolean agreePrivacy;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener updates = this::report;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!agreePrivacy) {
            Log.w("LocationClient", "privacy not agreed (LocationClient.setAgreePrivacy): no location");
            return;
        }
        if (started) {
            return;
        }
        started = true;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without a location permission, as with every provider disabled below, the listeners
            // get a fix whose coordinates are both Double.MIN_VALUE and that carries no error
            // code, unlike the real SDK's BDLocation, which sets a locType.
            deliver(new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE));
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        boolean enabled = false;
        for (String provider : providers()) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime())) {
                last = l;
            }
            enabled |= lm.isProviderEnabled(provider);
        }
        if (last != null) {
            report(last);
            return;
        } else if (!enabled) {
            deliver(new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE));
            return;
        }
        for (String provider : providers()) {
            if (lm.isProviderEnabled(provider)) {
                lm.requestLocationUpdates(provider, 0, 0f, updates, Looper.getMainLooper());
            }
        }
    }

    public void stop() {
        started = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
    }

    private List<String> providers() {
        List<String> list = new ArrayList<>();
        if (option.openGps) {
            list.add(LocationManager.GPS_PROVIDER);
        }
        list.add(LocationManager.NETWORK_PROVIDER);
        return list;
    }

    private void report(Location l) {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
        // The coordinates are delivered as Android gives them (WGS84) whatever coordinate type was
        // set, whereas the real SDK converts them, to GCJ-02 by default.
        BDLocation bd = new BDLocation(l.getLatitude(), l.getLongitude());
        if (!option.needAddress) {
            deliver(bd);
            return;
        }
        // Geocoder may block on the network, so it runs off the main thread.
        new Thread(() -> {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    bd.setAddress(found.get(0));
                }
            } catch (IOException e) {
                Log.w("LocationClient", "geocoder: " + e);
            }
            deliver(bd);
        }).start();
    }

    private void deliver(BDLocation bd) {
        main.post(() -> {
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(bd);
            }
        });
    }
}
