package com.dravedex.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    registerPlugin(SoundboxKeepAlivePlugin.class);
    registerPlugin(AdhanAlarmPlugin.class);
    // AppUpdaterPlugin may be absent from the build, so register it reflectively and
    // tolerate its absence.
    registerOptional("com.dravedex.app.AppUpdaterPlugin");
    registerPlugin(KhmerVoicePlugin.class);
    registerPlugin(PlaceNamePlugin.class);

    registerPlugin(BankNoticesPlugin.class);

    super.onCreate(savedInstanceState);

    // Keep the WebView renderer at important priority, even when it isn't visible.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      getBridge().getWebView().setRendererPriorityPolicy(
          android.webkit.WebView.RENDERER_PRIORITY_IMPORTANT, false);
    }

    // Hand download links to an external app instead of the WebView.
    getBridge().getWebView().setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      } catch (ActivityNotFoundException ignored) {
        // No handler found; nothing useful to do.
      }
    });
  }

  private void registerOptional(String className) {
    try {
      Class<?> c = Class.forName(className);
      registerPlugin((Class<? extends com.getcapacitor.Plugin>) c);
    } catch (ClassNotFoundException | ClassCastException ignored) {
      // Plugin not part of this build
    }
  }
}
