/** Stand-in for the iFlytek speech SDK (com.iflytek.cloud), not the real one:  a dictation session fed by hear(text) in place of a microphone and the cloud. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static SpeechRecognizer last;
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        last = new SpeechRecognizer();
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

    public static SpeechRecognizer getRecognizer() {
        return last;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        listener.onBeginOfSpeech();
        return 0;
    }

    /**
     * Drops the listener at once, so no result or error follows. The iFlytek SDK's stopListening
     * ends recording but still delivers the result for speech heard so far; only cancel drops it.
     */
    public void stopListening() {
        listener = null;
    }

    public void cancel() {
        listener = null;
    }

    public boolean isListening() {
        return listener != null;
    }

    /** Stand-in only: the user says text into the listening session, which then ends. */
    public void hear(String text) {
        RecognizerListener l = listener;
        if (l == null) {
            return;
        }
        listener = null;
        boolean empty = text == null || text.isEmpty();
        l.onVolumeChanged(empty ? 0 : 10, new byte[0]);
        l.onEndOfSpeech();
        try {
            JSONObject result = new JSONObject();
            result.put("sn", 1);
            result.put("ls", true);
            JSONArray ws = new JSONArray();
            ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", empty ? "" : text))));
            result.put("ws", ws);
            l.onResult(new RecognizerResult(result.toString()), true);
        } catch (JSONException e) {
            l.onError(new SpeechError(-1));
        }
    }
}
