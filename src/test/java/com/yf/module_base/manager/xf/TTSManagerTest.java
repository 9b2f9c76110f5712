/*
 * Tests TTSManager with SpeechSynthesizer, recording the listener's start and done callbacks in
 * calls in the order they arrive. One test checks that a voice set right after construction
 * reaches the synthesizer once initialisation has run. The other makes one synthesis fail with an
 * empty text and checks how that text and the next two are reported.
 */
package com.yf.module_base.manager.xf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.cloud.SpeechSynthesizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TTSManager on the iFlytek stand-in, and on Android TextToSpeech once a cloud synthesis fails.
 */
@RunWith(RobolectricTestRunner.class)
public class TTSManagerTest {
    private final List<String> calls = new ArrayList<>();

    private TTSManager manager() {
        return new TTSManager(RuntimeEnvironment.getApplication(), new TTSManager.TTSListener() {
            public void onSpeakStart() {
                calls.add("start");
            }

            public void onSpeakDone() {
                calls.add("done");
            }
        });
    }

    @Test
    public void voiceSetBeforeInitIsKept() {
        manager().setVoicer("xiaoyan");
        // Runs the posted init callback; the voice must then be the synthesizer's voice_name
        // parameter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("xiaoyan", SpeechSynthesizer.getSynthesizer().getParameter("voice_name"));
    }

    @Test
    public void failedTextAndLaterQueuedTextsAreSpokenByTheFallback() {
        TTSManager tts = manager();
        // The empty text fails in SpeechSynthesizer, yet the manager still reports start and done
        // for it.
        tts.speakTxt("", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tts.speakTxt("一", false);
        tts.speakTxt("二", false);
        shadowOf(Looper.getMainLooper()).idle();
        // After the failed text, both 一 and 二 report start before either reports done.
        assertEquals(Arrays.asList("start", "done", "start", "start", "done", "done"), calls);
    }
}
