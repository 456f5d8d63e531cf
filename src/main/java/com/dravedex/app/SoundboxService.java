/*
 * Runs as a foreground service with a low-importance ongoing notification and holds a partial wake
 * lock from onCreate to onDestroy, so the CPU keeps running for as long as the service is started.
 */
package com.dravedex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/** Keeps the app running for the payment soundbox: a foreground service holding a partial wake lock. */
public class SoundboxService extends Service {

    static final String CHANNEL = "soundbox";
    static final int NOTIFICATION_ID = 1;

    private PowerManager.WakeLock lock;

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel must exist before startForeground posts on it; creating a channel that
        // already exists again does no harm.
        getSystemService(NotificationManager.class).createNotificationChannel(
            new NotificationChannel(CHANNEL, "Soundbox", NotificationManager.IMPORTANCE_LOW));
        startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_soundbox)
            .setContentTitle(getString(R.string.app_name))
            .setOngoing(true)
            .build());
        // No timeout is given, so the lock lasts until onDestroy releases it.
        lock = getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dravedex:soundbox");
        lock.acquire();
    }

    @Override
    public void onDestroy() {
        lock.release();
        stopForeground(STOP_FOREGROUND_REMOVE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
