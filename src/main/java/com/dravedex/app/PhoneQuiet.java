/*
 * Maps the phone's Do Not Disturb and ringer state to "silent", "vibrate" or "normal" and alerts
 * the user to match. In normal mode, alert plays a raw sound resource once with the given audio
 * usage. In vibrate mode it runs a fixed vibration pattern, and in silent mode it does nothing.
 */
package com.dravedex.app;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

final class PhoneQuiet {
    private PhoneQuiet() {}

    static String mode(Context ctx) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any Do Not Disturb filter other than ALL or UNKNOWN counts as silent before the ringer
        // is checked, so Do Not Disturb wins over a normal ringer.
        if (nm != null
                && nm.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL
                && nm.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_UNKNOWN) {
            return "silent";
        }
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) return "normal";
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT: return "silent";
            case AudioManager.RINGER_MODE_VIBRATE: return "vibrate";
            case AudioManager.RINGER_MODE_NORMAL:
            // Any ringer value not listed is treated as normal.
            default: return "normal";
        }
    }

    static void vibrate(Context ctx) {
        Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        if (v == null || !v.hasVibrator()) return;
        // Waits 0 ms, then runs on 500, off 250, on 500, off 250, on 800, about 2.3 s in all.
        // Index -1 means the pattern does not repeat.
        long[] pattern = {0, 500, 250, 500, 250, 800};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createWaveform(pattern, -1));
        } else {
            v.vibrate(pattern, -1);
        }
    }

    /** By the phone's mode: normal plays the sound, vibrate vibrates, silent does nothing. Returns the mode. */
    static String alert(Context ctx, int sound, int usage) {
        String mode = mode(ctx);
        if ("normal".equals(mode)) {
            AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            // Each alert gets its own player and audio session. If create returns null the sound
            // is skipped without an error.
            MediaPlayer player = MediaPlayer.create(ctx, sound,
                    new AudioAttributes.Builder().setUsage(usage).build(), am.generateAudioSessionId());
            if (player != null) {
                // The player releases itself when playback ends, since no reference to it is kept.
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        } else if ("vibrate".equals(mode)) {
            vibrate(ctx);
        }
        return mode;
    }
}
