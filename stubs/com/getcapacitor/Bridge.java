// Stand-in for Capacitor's Bridge: the WebView, one instance of each registered plug-in, and the
// host's part of a call from the web app, by plug-in name and method name with JSON data.
package com.getcapacitor;

import android.content.Context;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.json.JSONException;

public class Bridge {
    private final Context context;
    private final WebView webView;
    private final Map<String, Plugin> plugins = new HashMap<>();

    Bridge(Context context, WebView webView, List<Class<? extends Plugin>> classes) {
        this.context = context;
        this.webView = webView;
        for (Class<? extends Plugin> c : classes) {
            try {
                Plugin plugin = c.getDeclaredConstructor().newInstance();
                plugin.bridge = this;
                plugins.put(c.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public WebView getWebView() {
        return webView;
    }

    /** Completes with what the method resolved, or fails with what it rejected, whenever and wherever it answers. */
    public CompletableFuture<JSObject> call(String pluginName, String methodName, String json) throws JSONException {
        PluginCall call = new PluginCall(new JSObject(json));
        Plugin plugin = plugins.get(pluginName);
        try {
            Method method = (plugin == null ? Object.class : plugin.getClass()).getMethod(methodName, PluginCall.class);
            if (!method.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(methodName);
            method.invoke(plugin, call);
        } catch (NoSuchMethodException e) {
            call.reject("not_implemented");
        } catch (ReflectiveOperationException e) {
            call.reject(String.valueOf(e.getCause()));
        }
        return call.result;
    }
}
