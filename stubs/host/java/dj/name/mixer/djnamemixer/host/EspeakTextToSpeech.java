// Host stand-in for the device's text-to-speech engine, on the test class path only and registered
// in robolectric.properties: it reports SUCCESS to the OnInitListener once ready, and writes real
// speech of the text, at the rate and pitch that the app set, with Debian's espeak-ng; a text over
// the input limit reports an error.
package dj.name.mixer.djnamemixer.host;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@Implements(TextToSpeech.class)
public class EspeakTextToSpeech extends ShadowTextToSpeech {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private float speechRate = 1f, pitch = 1f;

    @Implementation
    @Override
    protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine,
                                   String packageName, boolean useFallback) {
        super.__constructor__(context, listener, engine, packageName, useFallback);
        // Reports SUCCESS whatever the engine, whereas on Android onInit gets ERROR if the engine
        // cannot start.
        mainHandler.post(() -> listener.onInit(TextToSpeech.SUCCESS));
    }

    @Implementation
    protected int setSpeechRate(float speechRate) {
        // Stores any rate and reports SUCCESS, even for zero or below, for which Android returns
        // ERROR.
        this.speechRate = speechRate;
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    protected int setPitch(float pitch) {
        // Any pitch gives SUCCESS here too, while Android returns ERROR for zero or below.
        this.pitch = pitch;
        return TextToSpeech.SUCCESS;
    }

    /** espeak-ng speaks 175 words a minute and at pitch 50 (of 0 to 99) by default: rate and pitch 1. */
    @Implementation
    @Override
    protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) {
        List<String> command = new ArrayList<>(Arrays.asList("espeak-ng", "-w", file.getPath(),
                "-s", String.valueOf(Math.round(175 * speechRate)), "-p", String.valueOf(Math.min(99, Math.round(50 * pitch)))));
        Locale language = getCurrentLanguage();
        if (language != null) command.addAll(Arrays.asList("-v", language.toLanguageTag().toLowerCase(Locale.ROOT)));
        command.add(text.toString());
        UtteranceProgressListener listener = getUtteranceProgressListener();
        new Thread(() -> {
            mainHandler.post(() -> listener.onStart(utteranceId));
            boolean spoken;
            try {
                // As on a device, a text over the engine's input limit fails with an error.
                spoken = text.length() <= TextToSpeech.getMaxSpeechInputLength()
                        && new ProcessBuilder(command).inheritIO().start().waitFor() == 0;
            } catch (Exception e) {
                spoken = false;
            }
            boolean done = spoken;
            mainHandler.post(() -> {
                if (done) listener.onDone(utteranceId);
                else listener.onError(utteranceId);
            });
        }).start();
        return TextToSpeech.SUCCESS;
    }
}
