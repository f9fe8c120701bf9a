/*
 * Stand-in: iflytek's speech recognizer, which no registry serves. It hears nothing by itself: while it is
 * listening, the host hands it what was said (hear), and it passes the text on as the recognised result.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {

    public interface RecognizerListener {
        void onVolumeChanged(int volume);

        void onResult(String text, boolean isLast);

        void onError(String error);
    }

    private static SpeechRecognizer recognizer;
    private RecognizerListener listener;

    public static synchronized SpeechRecognizer createRecognizer(Context context) {
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        return recognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public int startListening(RecognizerListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return 21001;
        }
        this.listener = listener;
        return 0;
    }

    public boolean isListening() {
        return listener != null;
    }

    public void stopListening() {
        listener = null;
    }

    public void destroy() {
        listener = null;
        synchronized (SpeechRecognizer.class) {
            recognizer = null;
        }
    }

    /** The user says text while the app listens (the host's call). */
    public void hear(String text) {
        RecognizerListener l = listener;
        if (l != null) {
            l.onVolumeChanged(Math.min(30, text.length()));
            listener = null;
            l.onResult(text, true);
        }
    }
}
