// Stand-in for Capacitor's PluginCall: one call from the web app, its data and its answer.
package com.getcapacitor;

import java.util.concurrent.CompletableFuture;

public class PluginCall {
    final CompletableFuture<JSObject> result = new CompletableFuture<>();
    private final JSObject data;

    PluginCall(JSObject data) {
        this.data = data;
    }

    public JSObject getData() {
        return data;
    }

    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Double getDouble(String name) {
        return getDouble(name, null);
    }

    public Double getDouble(String name, Double defaultValue) {
        Object value = data.opt(name);
        if (value instanceof Number) return ((Number) value).doubleValue();
        return defaultValue;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    /**
     * Completes the future that Bridge.call returned; Capacitor's PluginCall sends the answer to
     * the web app instead.
     */
    public void resolve(JSObject answer) {
        result.complete(answer);
    }

    public void reject(String message) {
        result.completeExceptionally(new Exception(message));
    }
}
