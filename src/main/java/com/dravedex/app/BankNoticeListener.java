/*
 * Filters posted notifications down to those from apps whose package name contains one of the bank
 * or wallet fragments and whose title or text mentions a currency. Each one is appended as a JSON
 * object {pkg, title, text, time} to an array stored as a single string in private
 * SharedPreferences. add and drain are both static synchronized on this class, so within this
 * process their read-modify-write of the stored array never interleaves. drain hands back the
 * whole array and resets it to empty.
 */
package com.dravedex.app;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for Cambodian bank / wallet notifications and queues them locally so the web app
 * can drain them later. The user enables it once in Settings → Notification access.
 */
public class BankNoticeListener extends NotificationListenerService {

    /**
     * Preferences file and key that hold the queue as a JSON array string, reset to "[]" by drain.
     */
    static final String PREFS = "bank_notices";
    static final String KEY = "queue";
    /**
     * Queue cap: once an append pushes the length past it, entries are removed from index 0, so
     * the oldest go first.
     */
    static final int MAX = 100;

    // Known Cambodian bank / wallet app packages (matched loosely so variants count too).
    static final Pattern BANK_APP = Pattern.compile(
        "(aba|acleda|ppcb|ppcbank|wing|bakong|canadia|sathapana|prince|chipmong|prasac|amret"
        + "|truemoney|hattha|vattanac|ftb|cpbank|maybank|cimb|bred|amkb|amk|woori|shinhan"
        + "|phillip|kbprasac|lolc|sacombank|jtrust|mohanokor|bic)", Pattern.CASE_INSENSITIVE);
    // Only keep notifications that look like a money movement (filters promo clutter).
    static final Pattern MONEY = Pattern.compile("(USD|KHR|\\$|\u17db|riel)", Pattern.CASE_INSENSITIVE);

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Any exception, including a JSON or storage failure inside add, is swallowed, so that
        // notice is lost rather than stopping the service.
        try {
            String pkg = sbn.getPackageName();
            // Skips this app's own notifications, so its own alerts are never queued.
            if (pkg == null || pkg.equals(getPackageName())) return;
            // find() matches the fragment anywhere in the package name, not the whole name.
            if (!BANK_APP.matcher(pkg).find()) return;
            Bundle extras = sbn.getNotification().extras;
            if (extras == null) return;
            CharSequence t = extras.getCharSequence(Notification.EXTRA_TITLE);
            // Prefers the expanded big text and falls back to the normal text line.
            CharSequence b = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
            if (b == null) b = extras.getCharSequence(Notification.EXTRA_TEXT);
            String title = t == null ? "" : t.toString().trim();
            String text = b == null ? "" : b.toString().trim();
            // A notice with no body is dropped even if its title mentions money.
            if (text.isEmpty()) return;
            // Title and text are joined with a space, so a currency in either one is enough.
            if (!MONEY.matcher(title + " " + text).find()) return;
            add(this, pkg, title, text, sbn.getPostTime());
        } catch (Exception ignored) {}
    }

    static synchronized void add(Context ctx, String pkg, String title, String text, long time) throws Exception {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        JSONArray arr = new JSONArray(prefs.getString(KEY, "[]"));
        // De-dupe: same app + same text within 10 min.
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            // Math.abs makes the window two-sided: the same app and text posted 9 minutes before
            // or after a stored entry is skipped, while 10 minutes or more apart is stored. The
            // title is not compared.
            if (pkg.equals(o.optString("pkg")) && text.equals(o.optString("text"))
                && Math.abs(time - o.optLong("time")) < 10 * 60 * 1000L) return;
        }
        JSONObject n = new JSONObject();
        n.put("pkg", pkg);
        n.put("title", title);
        n.put("text", text);
        n.put("time", time);
        arr.put(n);
        while (arr.length() > MAX) arr.remove(0);
        // apply() updates the in-memory preferences at once and writes to disk later, so a drain
        // right after already sees this entry.
        prefs.edit().putString(KEY, arr.toString()).apply();
    }

    /**
     * Reads and clears in one synchronized step, so each notice is returned once; if the caller
     * then fails, those notices are gone.
     */
    static synchronized JSONArray drain(Context ctx) throws Exception {
        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        JSONArray arr = new JSONArray(prefs.getString(KEY, "[]"));
        prefs.edit().putString(KEY, "[]").apply();
        return arr;
    }
}
