/*
 * Stand-in: iflytek's text-to-speech engine, which no registry serves. It speaks nothing: it keeps the text it
 * was asked to speak (spokenText) and reports completion at once.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {

    public interface SynthesizerListener {
        void onCompleted(String error);
    }

    private static SpeechSynthesizer synthesizer;
    private final List<String> spoken = new ArrayList<>();
    private boolean speaking;

    public static synchronized SpeechSynthesizer createSynthesizer(Context context) {
        if (synthesizer == null) {
            synthesizer = new SpeechSynthesizer();
        }
        return synthesizer;
    }

    public static SpeechSynthesizer getSynthesizer() {
        return synthesizer;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return 21001;
        }
        speaking = true;
        spoken.add(text);
        speaking = false;
        if (listener != null) {
            listener.onCompleted(null);
        }
        return 0;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void stopSpeaking() {
        speaking = false;
    }

    public void destroy() {
        synchronized (SpeechSynthesizer.class) {
            synthesizer = null;
        }
    }

    /** What the app has asked to speak so far. */
    public List<String> spokenText() {
        return spoken;
    }
}
