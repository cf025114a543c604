/*
 * Process-wide network status hub. isNetworkAvailable queries the active network on every call.
 * registerNetworkSensor installs a default-network callback, at most once, whose availability and
 * loss events go to every registered NetworkInductor. The copy-on-write list lets inductors be
 * added or removed, even from inside a callback, while a notification loop runs.
 */
package com.rallevel.yzy.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.blankj.utilcode.util.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态：isNetworkAvailable 直接问 ConnectivityManager；registerNetworkSensor 后网络变化通知各 NetworkInductor
 */
public class NetworkHelper {

    public enum NetworkStatus {
        NetworkNotReachable, NetworkReachable
    }

    public interface NetworkInductor {
        void onNetworkStatusChanged(NetworkStatus status);
    }

    private static final NetworkHelper HELPER = new NetworkHelper();
    private final List<NetworkInductor> inductors = new CopyOnWriteArrayList<>();
    private boolean registered;

    public static NetworkHelper sharedHelper() {
        return HELPER;
    }

    public synchronized void registerNetworkSensor(Activity activity) {
        if (registered) {
            return;
        }
        registered = true;
        // The application context is used, so the activity itself is not held by the callback.
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // ConnectivityManager delivers these callbacks on its own thread, not the main thread, so
        // inductors that touch UI must switch threads.
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                notifyInductors(NetworkStatus.NetworkReachable);
            }

            @Override
            public void onLost(Network network) {
                // Fires when the current default network goes away. If another network then takes
                // over, NotReachable can be followed quickly by Reachable.
                notifyInductors(NetworkStatus.NetworkNotReachable);
            }
        });
    }

    private void notifyInductors(NetworkStatus status) {
        for (NetworkInductor inductor : inductors) {
            inductor.onNetworkStatusChanged(status);
        }
    }

    public void addNetworkInductor(NetworkInductor inductor) {
        inductors.add(inductor);
    }

    public void removeNetworkInductor(NetworkInductor inductor) {
        inductors.remove(inductor);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // null means no network is active, which counts as unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
