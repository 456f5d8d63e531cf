// Stand-in for Capacitor's Plugin (Capacitor's Android library can't be had here): the base of a native plug-in.
package com.getcapacitor;

import android.content.Context;

public class Plugin {
    Bridge bridge;

    public Context getContext() {
        return bridge.getContext();
    }
}
