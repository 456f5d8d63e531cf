/*
 * Speaks a text once in Khmer (km-KH) through a new TextToSpeech engine created for each speak
 * call, resolving with spoken true or false. The engine starts asynchronously, so all the work
 * runs in its init callback. That callback checks that a Khmer voice is available, applies rate,
 * pitch, volume and media audio attributes, and queues the utterance. The engine is shut down when
 * the utterance finishes or errors, or at once if init, language or speak fails.
 */
package com.dravedex.app;

import android.media.AudioAttributes;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Locale;

@CapacitorPlugin(name = "KhmerVoice")
public class KhmerVoicePlugin extends Plugin {

    @PluginMethod
    public void speak(PluginCall call) {
        String text = call.getString("text", "");
        // Rate and pitch are clamped to 0.5–2.0 and volume to 0.0–1.0, each defaulting to 1.0. For
        // example, rate 3 becomes 2.0 and volume -1 becomes 0.0.
        float rate = (float) Math.max(0.5, Math.min(2.0, call.getDouble("rate", 1.0)));
        float pitch = (float) Math.max(0.5, Math.min(2.0, call.getDouble("pitch", 1.0)));
        float volume = (float) Math.max(0.0, Math.min(1.0, call.getDouble("volume", 1.0)));
        // Missing or empty text resolves with spoken false without creating an engine.
        if (text == null || text.isEmpty()) {
            JSObject r = new JSObject(); r.put("spoken", false); call.resolve(r); return;
        }
        final Locale km = new Locale("km", "KH");
        // The engine is only known once its init callback fires, so keep it in a holder.
        final TextToSpeech[] holder = new TextToSpeech[1];
        holder[0] = new TextToSpeech(getContext().getApplicationContext(), status -> {
            TextToSpeech t = holder[0];
            JSObject reply = new JSObject();
            // LANG_AVAILABLE and the stronger country and variant results pass. There is no
            // fallback to another language. t is null if the callback runs before the constructor
            // has returned into the holder.
            if (status != TextToSpeech.SUCCESS || t == null || t.isLanguageAvailable(km) < TextToSpeech.LANG_AVAILABLE) {
                if (t != null) t.shutdown();
                reply.put("spoken", false); call.resolve(reply); return;
            }
            t.setLanguage(km); t.setSpeechRate(rate); t.setPitch(pitch);
            t.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            t.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override public void onStart(String id) {}
                // The promise has already resolved by now, so these only free the engine and do
                // not change the reply.
                @Override public void onDone(String id) { t.shutdown(); }
                @Override public void onError(String id) { t.shutdown(); }
            });
            Bundle params = new Bundle();
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
            // QUEUE_FLUSH drops anything already queued on this engine. A true result means the
            // text was queued, not that it finished playing.
            boolean spoken = t.speak(text, TextToSpeech.QUEUE_FLUSH, params, "dravedex-voice") == TextToSpeech.SUCCESS;
            if (!spoken) t.shutdown();
            reply.put("spoken", spoken); call.resolve(reply);
        });
    }
}
