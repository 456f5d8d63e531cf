/*
 * Exposes the notice queue to the web layer. status reports whether notification access is granted
 * to BankNoticeListener, and openSettings opens the system screen where the user grants it. drain
 * returns and clears the queue as {notices: [...]}. It rejects with short codes when the settings
 * screen or the drain fails.
 */
package com.dravedex.app;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONArray;

@CapacitorPlugin(name = "BankNotices")
public class BankNoticesPlugin extends Plugin {

    @PluginMethod
    public void status(PluginCall call) {
        JSObject r = new JSObject();
        r.put("enabled", enabled());
        call.resolve(r);
    }

    @PluginMethod
    public void openSettings(PluginCall call) {
        try {
            Intent i = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            // NEW_TASK lets the settings screen start even when the plugin's context is not an
            // Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(i);
            call.resolve();
        } catch (ActivityNotFoundException e) {
            call.reject("no_settings");
        }
    }

    @PluginMethod
    public void drain(PluginCall call) {
        try {
            JSONArray notices = BankNoticeListener.drain(getContext());
            JSObject r = new JSObject();
            // The array is passed to JSArray through its JSON string.
            r.put("notices", new JSArray(notices.toString()));
            call.resolve(r);
        } catch (Exception e) { call.reject("drain_failed"); }
    }

    private boolean enabled() {
        // This setting holds a colon-separated list of flattened component names of enabled
        // listeners.
        String flat = Settings.Secure.getString(getContext().getContentResolver(), "enabled_notification_listeners");
        if (flat == null) return false;
        String me = new ComponentName(getContext(), BankNoticeListener.class).flattenToString();
        // Only an exact match with this listener's full flattened name counts as enabled.
        for (String part : flat.split(":")) if (me.equals(part)) return true;
        return false;
    }
}
