/*
 * Replaces the device's set of exact wake-up alarms with the future times the web app sends, and
 * each alarm carries its name to AdhanReceiver. The number of alarms set is kept in shared
 * preferences, so the next schedule call can cancel request codes 0 to count-1 before it sets new
 * ones.
 */
package com.dravedex.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONArray;
import org.json.JSONObject;

@CapacitorPlugin(name = "AdhanAlarm")
public class AdhanAlarmPlugin extends Plugin {

    static final String PREFS = "adhan_alarms";
    static final String COUNT = "count";

    @PluginMethod
    public void schedule(PluginCall call) {
        Context ctx = getContext();
        AlarmManager am = ctx.getSystemService(AlarmManager.class);
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Alarms set before are request codes 0..count-1: cancel them all first.
        for (int i = 0; i < prefs.getInt(COUNT, 0); i++) am.cancel(alarm(ctx, i, null));
        JSONArray alarms = call.getData().optJSONArray("alarms");
        long now = System.currentTimeMillis();
        // n counts only the alarms kept, so request codes stay contiguous: for times at future,
        // past, future, the two future alarms get codes 0 and 1 and 2 is saved.
        int n = 0;
        for (int i = 0; alarms != null && i < alarms.length(); i++) {
            JSONObject a = alarms.optJSONObject(i);
            if (a == null || a.optLong("at") <= now) continue;
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, a.optLong("at"), alarm(ctx, n++, a.optString("name")));
        }
        prefs.edit().putInt(COUNT, n).apply();
        JSObject r = new JSObject();
        r.put("scheduled", n);
        call.resolve(r);
    }

    /**
     * PendingIntent matching ignores extras, so cancelling with a null name still finds the alarm
     * that was set with a name.
     */
    private static PendingIntent alarm(Context ctx, int requestCode, String name) {
        Intent intent = new Intent(ctx, AdhanReceiver.class).putExtra(AdhanReceiver.NAME, name);
        return PendingIntent.getBroadcast(ctx, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
