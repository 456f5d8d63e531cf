/*
 * Reverse-geocodes a latitude and longitude to the single best address with Android's Geocoder. It
 * resolves with found true plus address parts, or with found false, and never rejects. On API 33
 * and up it uses the asynchronous listener overload. Older versions run the blocking lookup on a
 * new thread. Both paths end in answer or notFound.
 */
package com.dravedex.app;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.List;
import java.util.Locale;

@CapacitorPlugin(name = "PlaceName")
public class PlaceNamePlugin extends Plugin {
    @PluginMethod
    public void lookup(PluginCall call) {
        Double lat = call.getDouble("lat");
        Double lng = call.getDouble("lng");
        String lang = call.getString("lang", "km");
        // Missing coordinates or no geocoder backend resolve found false instead of rejecting.
        if (lat == null || lng == null || !Geocoder.isPresent()) {
            notFound(call);
            return;
        }

        // "en" gives English and "zh" gives Simplified Chinese. Anything else, including the
        // default, gives km-KH, so "fr" gets Khmer names.
        Locale locale = "en".equals(lang) ? Locale.ENGLISH
                : "zh".equals(lang) ? Locale.SIMPLIFIED_CHINESE : new Locale("km", "KH");
        Geocoder geocoder = new Geocoder(getContext().getApplicationContext(), locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(lat, lng, 1, new Geocoder.GeocodeListener() {
                @Override public void onGeocode(List<Address> addresses) { answer(call, addresses); }
                @Override public void onError(String errorMessage) { notFound(call); }
            });
            return;
        }
        // The blocking lookup must not run on the calling thread.
        new Thread(() -> {
            try { answer(call, geocoder.getFromLocation(lat, lng, 1)); }
            catch (Exception e) { notFound(call); }
        }).start();
    }

    private void answer(PluginCall call, List<Address> addresses) {
        // A null or empty result is treated the same as not found.
        if (addresses == null || addresses.isEmpty()) { notFound(call); return; }
        Address a = addresses.get(0);
        JSObject r = new JSObject();
        r.put("found", true);
        // nz turns missing fields into empty strings, so the web side always gets every key as a
        // string. country holds the country code, not a name.
        r.put("feature", nz(a.getFeatureName()));
        r.put("subLocality", nz(a.getSubLocality()));
        r.put("locality", nz(a.getLocality()));
        r.put("subAdminArea", nz(a.getSubAdminArea()));
        r.put("adminArea", nz(a.getAdminArea()));
        r.put("country", nz(a.getCountryCode()));
        call.resolve(r);
    }
    private static String nz(String s) { return s == null ? "" : s; }
    private void notFound(PluginCall call) { JSObject r = new JSObject(); r.put("found", false); call.resolve(r); }
}
