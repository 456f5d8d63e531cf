/*
 * Robolectric tests that start MainActivity and drive each plug-in through Bridge.call as the web
 * app would, idling the main looper before they read the answer. A shadowed Geocoder plays the
 * device geocoder, and ShadowMediaPlayer records each player created so tests can check sound. The
 * ringer mode set on AudioManager steers PhoneQuiet. Bank notifications are posted straight to a
 * BankNoticeListener set up as a service, and adhan alarms are fired by sending their
 * PendingIntent.
 */
package com.dravedex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.media.*;
import android.os.*;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;

import com.getcapacitor.*;

import java.util.*;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.DeviceGeocoder.class)
public class AppTest {

    /** Plays the device's geocoding service: an address named after the locale and coordinates; none at 0,0 (sea). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Kept from the constructor so each Address carries the locale the plug-in asked for.
         */
        private Locale locale;

        @Implementation
        protected void __constructor__(Context context, Locale locale) { this.locale = locale; }

        /**
         * Reports a geocoder as present, as on a device that has one.
         */
        @Implementation
        protected static boolean isPresent() { return true; }

        /**
         * Only the listener form of getFromLocation is shadowed, and the locality encodes language
         * and coordinates so a test sees both arrive: 'en' at 11.56,104.92 gives
         * "en:11.56,104.92".
         */
        @Implementation
        protected void getFromLocation(double lat, double lng, int max, Geocoder.GeocodeListener listener) {
            Address a = new Address(locale);
            a.setLocality(locale.getLanguage() + ":" + lat + "," + lng);
            listener.onGeocode(lat == 0 && lng == 0 ? List.of() : List.of(a));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in startApp in creation order, so players.get(0) is the first
     * MediaPlayer made during the test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private MainActivity activity;
    private Bridge bridge;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = activity.getBridge();
        // Gives every data source a 1000 ms duration and no preparation delay; ShadowMediaPlayer
        // needs such info before it accepts a source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private JSObject call(String plugin, String method, String json) throws Exception {
        return answer(bridge.call(plugin, method, json));
    }

    private static JSObject answer(CompletableFuture<JSObject> future) throws Exception {
        // Plug-ins may answer from work posted to the paused main looper, so idling runs that work
        // first; the 5-second limit makes a call that never answers fail instead of hanging.
        shadowOf(Looper.getMainLooper()).idle();
        return future.get(5, TimeUnit.SECONDS);
    }

    /**
     * Builds a notification titled Bank with the given text and post time, as the system would
     * hand it to the listener.
     */
    private void post(BankNoticeListener listener, String pkg, String text, long time) {
        Notification n = new Notification.Builder(app, "c").setContentTitle("Bank").setContentText(text).build();
        // Id 1, no tag and uid 0 each time, so repeated posts differ only by package, text and
        // time.
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, time));
    }

    private void ringer(int mode) {
        app.getSystemService(AudioManager.class).setRingerMode(mode);
    }

    @Test
    public void startShowsWebViewAndCallsReachPlugins() throws Exception {
        // The WebView must be the first child of the content frame, where setContentView put it.
        assertSame(bridge.getWebView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // With no notification access set up, status answers false, which shows the call reached
        // BankNotices.
        assertFalse(call("BankNotices", "status", "{}").getBoolean("enabled"));
    }

    @Test
    public void downloadLinkOpensInAnotherApp() {
        String url = "https://example.com/app.apk";
        // Calls the DownloadListener the app set on the WebView directly; only the URL matters
        // here.
        shadowOf(bridge.getWebView()).getDownloadListener().onDownloadStart(url, "", "", "", 1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        shadowOf(app).checkActivities(true); // no app for it: nothing happens
        shadowOf(bridge.getWebView()).getDownloadListener().onDownloadStart(url, "", "", "", 1);
        // checkActivities(true) makes startActivity throw when no activity resolves, so a null
        // here means the listener caught that failure instead of crashing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void speaksKhmerWithVolumeClamped() throws Exception {
        // Makes Khmer available to the shadow engine; without it speak answers false, as the next
        // test shows.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("km", "KH"));
        CompletableFuture<JSObject> spoken = bridge.call("KhmerVoice", "speak", "{text:'chhnam thmei', volume:2}");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's successful init is delivered by hand before the answer is read.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(answer(spoken).getBoolean("spoken"));
        assertEquals("chhnam thmei", shadowOf(tts).getLastSpokenText());
        // The volume of 2 comes out as 1, the top of the 0 to 1 range TextToSpeech takes.
        assertEquals(1f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0);
    }

    @Test
    public void speakAnswersFalseForEmptyTextOrNoKhmerVoice() throws Exception {
        // Empty text answers at once, without any engine init being delivered.
        assertFalse(call("KhmerVoice", "speak", "{text:''}").getBoolean("spoken"));
        CompletableFuture<JSObject> spoken = bridge.call("KhmerVoice", "speak", "{text:'hello'}");
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertFalse(answer(spoken).getBoolean("spoken"));
    }

    @Test
    public void looksUpPlaceNameInLanguage() throws Exception {
        JSObject place = call("PlaceName", "lookup", "{lat:11.56, lng:104.92, lang:'en'}");
        assertTrue(place.getBoolean("found"));
        assertEquals("en:11.56,104.92", place.getString("locality"));
        // The shadow sets no country, and the plug-in answers an empty string rather than leaving
        // the key out.
        assertEquals("", place.getString("country"));
    }

    @Test
    public void lookupNotFoundWithoutCoordinatesOrAddress() throws Exception {
        // A missing lng is enough for not found; at 0,0 the shadow returns no address, which also
        // answers not found.
        assertFalse(call("PlaceName", "lookup", "{lat:11.56}").getBoolean("found"));
        assertFalse(call("PlaceName", "lookup", "{lat:0, lng:0}").getBoolean("found"));
    }

    @Test
    public void bankNoticeCapturedThenDrained() throws Exception {
        // setupService creates the listener as the system would, and the notice is kept until a
        // drain.
        post(Robolectric.setupService(BankNoticeListener.class), "com.example.aba.mobile", "Received 5.00 USD", 1000);
        assertEquals("[{\"pkg\":\"com.example.aba.mobile\",\"title\":\"Bank\",\"text\":\"Received 5.00 USD\",\"time\":1000}]",
            call("BankNotices", "drain", "{}").getJSONArray("notices").toString());
        // A drain empties what was kept, so a second drain gets nothing.
        assertEquals(0, call("BankNotices", "drain", "{}").getJSONArray("notices").length());
    }

    @Test
    public void listenerDropsOtherAppsNoMoneyAndRepeats() throws Exception {
        BankNoticeListener listener = Robolectric.setupService(BankNoticeListener.class);
        post(listener, "com.example.chat", "Sent you 5 USD", 0);
        post(listener, "com.example.wing", "New offer inside", 0);
        post(listener, "com.example.wing", "Paid 4000 KHR", 0);
        // 9 * 60 * 1000L and 20 * 60 * 1000L are post times of 9 and 20 minutes in milliseconds;
        // the L keeps the product a long.
        post(listener, "com.example.wing", "Paid 4000 KHR", 9 * 60 * 1000L);
        post(listener, "com.example.wing", "Paid 4000 KHR", 20 * 60 * 1000L);
        // Only two of the five posts are kept.
        assertEquals(2, call("BankNotices", "drain", "{}").getJSONArray("notices").length());
    }

    @Test
    public void statusTrueWhenAccessGranted() throws Exception {
        // The setting lists flattened component names separated by colons; the listener comes
        // after another app's entry, so status must search the whole list, not just its start.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
            "a.b/a.b.Other:" + new ComponentName(app, BankNoticeListener.class).flattenToString());
        assertTrue(call("BankNotices", "status", "{}").getBoolean("enabled"));
    }

    @Test
    public void openSettingsOpensNotificationAccessOrRejects() throws Exception {
        call("BankNotices", "openSettings", "{}");
        // With an activity to handle it, openSettings starts the notification-listener settings
        // screen.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(app).checkActivities(true);
        try {
            call("BankNotices", "openSettings", "{}");
            fail();
        } catch (ExecutionException e) {
            // Once no activity resolves, the plug-in rejects with no_settings, which future.get
            // wraps in an ExecutionException.
            assertEquals("no_settings", e.getCause().getMessage());
        }
    }

    @Test
    public void soundboxStartKeepsServiceAwakeAndStopEndsIt() throws Exception {
        call("SoundboxKeepAlive", "start", "{}");
        // Robolectric only records the service Intent, so the service is built from it and created
        // by hand, which runs onCreate.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<SoundboxService> service = Robolectric.buildService(SoundboxService.class, started).create();
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(R.drawable.ic_stat_soundbox, ongoing.getSmallIcon().getResId());
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The latest wake lock is the one onCreate made.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        call("SoundboxKeepAlive", "stop", "{}");
        // stop likewise only records the stop; destroy then runs onDestroy, which releases the
        // lock and removes the foreground notification.
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        assertFalse(lock.isHeld());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void chimeFollowsRingerMode() throws Exception {
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        // Silent mode neither plays nor vibrates, vibrate mode vibrates but creates no player, and
        // only normal mode creates and starts a MediaPlayer on payment_received.
        ringer(AudioManager.RINGER_MODE_SILENT);
        assertEquals("silent", call("SoundboxKeepAlive", "chime", "{}").getString("mode"));
        assertFalse(shadowOf(vibrator).isVibrating());
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals("vibrate", call("SoundboxKeepAlive", "chime", "{}").getString("mode"));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertTrue(players.isEmpty());
        ringer(AudioManager.RINGER_MODE_NORMAL);
        assertEquals("normal", call("SoundboxKeepAlive", "chime", "{}").getString("mode"));
        assertEquals(R.raw.payment_received, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void scheduleSetsFutureAlarmsAndReplacesEarlierOnes() throws Exception {
        long now = System.currentTimeMillis();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Of the times at +1, -1 and +2 minutes, the past one is skipped, so 2 are scheduled.
        assertEquals(2, call("AdhanAlarm", "schedule", "{alarms:[{at:" + (now + 60000) + ",name:'Fajr'},{at:"
            + (now - 60000) + ",name:'Isha'},{at:" + (now + 120000) + ",name:'Dhuhr'}]}").getInt("scheduled"));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // allowWhileIdle shows the alarms were set with setExactAndAllowWhileIdle.
        assertTrue(alarms.peekNextScheduledAlarm().allowWhileIdle);

        // This call cancels both earlier alarms, codes 0 and 1, before it sets Asr, which leaves
        // only its +90 s alarm.
        call("AdhanAlarm", "schedule", "{alarms:[{at:" + (now + 90000) + ",name:'Asr'}]}");
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(now + 90000, alarms.peekNextScheduledAlarm().triggerAtTime);
        // Data with no alarms array cancels the remaining alarm and sets none.
        assertEquals(0, call("AdhanAlarm", "schedule", "{}").getInt("scheduled"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void adhanGoesOffWithNotificationAndSoundByMode() throws Exception {
        call("AdhanAlarm", "schedule", "{alarms:[{at:" + (System.currentTimeMillis() + 60000) + ",name:'Maghrib'}]}");
        ShadowAlarmManager.ScheduledAlarm maghrib = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        ringer(AudioManager.RINGER_MODE_SILENT);
        // Sending the PendingIntent broadcasts to AdhanReceiver, and idling the looper delivers
        // it.
        maghrib.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Maghrib", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_stat_prayer, shown.getSmallIcon().getResId());
        // In silent mode the notification still shows, titled with the prayer name, but no player
        // is created.
        assertTrue(players.isEmpty());

        ringer(AudioManager.RINGER_MODE_NORMAL);
        maghrib.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.raw.adhan, players.get(0).getSourceResId());
        // In normal mode the adhan plays with alarm usage rather than media usage.
        assertEquals(AudioAttributes.USAGE_ALARM, players.get(0).getAudioAttributes().getUsage());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
