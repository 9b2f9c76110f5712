/** Stand-in for the iFlytek speech SDK (com.iflytek.cloud), not the real one:  texts are "spoken" in turn, each for a time proportional to its length; an empty text fails (20009). */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private static SpeechSynthesizer last;
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<Object[]> queue = new ArrayDeque<>();
    private boolean turnRunning;
    private int generation;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        last = new SpeechSynthesizer();
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return last;
    }

    public static SpeechSynthesizer getSynthesizer() {
        return last;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /**
     * Queues the text and returns 0. Each text takes max(100, 20 × length) ms, for example 120 ms
     * for six characters, with no audio and no buffer or speak progress callbacks, both of which
     * the iFlytek SDK reports while speaking.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        queue.add(new Object[]{text == null ? "" : text, listener});
        if (!turnRunning) {
            turnRunning = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    nextTurn();
                }
            });
        }
        return 0;
    }

    private void nextTurn() {
        final Object[] item = queue.peek();
        if (item == null) {
            turnRunning = false;
            return;
        }
        final SynthesizerListener listener = (SynthesizerListener) item[1];
        final int gen = generation;
        final boolean empty = ((String) item[0]).isEmpty();
        if (listener != null && !empty) {
            listener.onSpeakBegin();
        }
        if (gen != generation) {
            return;
        }
        long millis = Math.max(100, 20L * ((String) item[0]).length());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queue.poll();
                if (listener != null) {
                    listener.onCompleted(empty ? new SpeechError(20009) : null);
                }
                if (gen == generation) {
                    nextTurn();
                }
            }
        }, millis);
    }

    public boolean isSpeaking() {
        return !queue.isEmpty();
    }

    public void stopSpeaking() {
        queue.clear();
        generation++;
        handler.removeCallbacksAndMessages(null);
        turnRunning = false;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }
}
