// Stand-in for React Native's ShakeDetector: listens to the accelerometer through SensorManager
// and calls onShake() when the device is shaken: MIN_JOLTS readings stronger than 1.5 g within
// 0.5 s (SensorEvent.timestamp), then no new shake for 1 s.
package com.facebook.react.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
    public interface ShakeListener {
        void onShake();
    }

    private static final float JOLT = 1.5f * SensorManager.GRAVITY_EARTH;
    private static final long WINDOW_NS = 500_000_000L;
    private static final long QUIET_NS = 1_000_000_000L;
    private static final int MIN_JOLTS = 3;

    private final ShakeListener mShakeListener;
    private SensorManager mSensorManager;
    private long mFirstJolt;
    private int mJolts;
    private long mLastShake = -QUIET_NS;

    public ShakeDetector(ShakeListener listener) {
        mShakeListener = listener;
    }

    public void start(SensorManager manager) {
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            mSensorManager = manager;
            manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long t = event.timestamp;
        if (x * x + y * y + z * z < JOLT * JOLT || t - mLastShake < QUIET_NS) {
            return;
        }
        if (mJolts == 0 || t - mFirstJolt > WINDOW_NS) {
            mFirstJolt = t;
            mJolts = 0;
        }
        if (++mJolts >= MIN_JOLTS) {
            mJolts = 0;
            mLastShake = t;
            mShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
