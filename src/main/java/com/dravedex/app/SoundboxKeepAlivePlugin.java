/*
 * Gives the web app start and stop for SoundboxService, and a payment chime played through
 * PhoneQuiet that answers with the mode string that call returns.
 */
package com.dravedex.app;

import android.content.Intent;
import android.media.AudioAttributes;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "SoundboxKeepAlive")
public class SoundboxKeepAlivePlugin extends Plugin {

    @PluginMethod
    public void start(PluginCall call) {
        // A service started this way must call startForeground soon, and SoundboxService does so
        // in onCreate.
        getContext().startForegroundService(new Intent(getContext(), SoundboxService.class));
        call.resolve();
    }

    @PluginMethod
    public void stop(PluginCall call) {
        getContext().stopService(new Intent(getContext(), SoundboxService.class));
        call.resolve();
    }

    @PluginMethod
    public void chime(PluginCall call) {
        JSObject r = new JSObject();
        r.put("mode", PhoneQuiet.alert(getContext(), R.raw.payment_received, AudioAttributes.USAGE_MEDIA));
        call.resolve(r);
    }
}
