package com.dravedex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;

/** An adhan alarm set by AdhanAlarmPlugin goes off: notify with the prayer's name, then sound it by the phone's mode. */
public class AdhanReceiver extends BroadcastReceiver {

    static final String NAME = "name";
    static final String CHANNEL = "adhan";
    static final int NOTIFICATION_ID = 2;

    @Override
    public void onReceive(Context ctx, Intent intent) {
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel(CHANNEL, "Adhan", NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(null, null); // the adhan itself is played below, by the phone's mode
        nm.createNotificationChannel(channel);
        nm.notify(NOTIFICATION_ID, new Notification.Builder(ctx, CHANNEL)
            .setSmallIcon(R.drawable.ic_stat_prayer)
            .setContentTitle(intent.getStringExtra(NAME))
            .setAutoCancel(true)
            .build());
        PhoneQuiet.alert(ctx, R.raw.adhan, AudioAttributes.USAGE_ALARM);
    }
}
