/*
 * Foreground service that shows an ongoing, low-importance notification for as long as it runs.
 * Binding is not supported. onStartCommand returns START_STICKY, so the system may recreate the
 * service after killing it.
 */
package com.rallevel.yzy.keeplive.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.rallevel.yzy.R;

/**
 * 保活服务: keeps the app in the foreground with an ongoing notification while recording.
 */
public class NotificationService extends Service {

    private static final String CHANNEL_ID = "record_keep_alive";
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From API level O, a notification must name an existing channel, so the channel is
        // created before posting. Creating it again is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "录音", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Entering the foreground in onCreate means every start path, including
        // startForegroundService, promotes the service immediately.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在录音...")
                .setOngoing(true)
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }
}
