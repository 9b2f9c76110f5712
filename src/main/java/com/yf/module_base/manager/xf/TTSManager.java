/*
 * Speaks text through the iFlytek cloud synthesizer when it is available and through Android
 * TextToSpeech otherwise, reporting start and finish to one TTSListener. The constructor creates
 * both engines, but their init callbacks run later: they set the Chinese locale, or apply the
 * iFlytek parameters and update availableXunFei. speakTxt routes text to speak, which picks the
 * engine from availableXunFei. Texts sent to iFlytek are recorded in xunFeiTexts so that
 * onCompleted can hand a failed one to the Android engine. setCanSpeak(false) blocks checked calls
 * and stops both engines, and release shuts them down.
 */
package com.yf.module_base.manager.xf;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.util.LinkedList;
import java.util.Locale;

public class TTSManager {

    /**
     * Voice name read by setXunFeiParam when iFlytek init succeeds, and pushed directly by
     * setVoicer.
     */
    private String voicer = "x4_lingxiaolu_en";
    private TextToSpeech mTextToSpeech;
    private SpeechSynthesizer mTts;
    private boolean availableXunFei = false;
    private Context context;
    private boolean canSpeak = true;
    private TTSListener ttsListener;
    // Texts handed to the iFlytek synthesizer and not yet completed, oldest first.
    private final LinkedList<String> xunFeiTexts = new LinkedList<>();

    public interface TTSListener {
        void onSpeakStart();
        void onSpeakDone();
    }

    public TTSManager(Context context, TTSListener ttsListener) {
        this.context = context;
        this.ttsListener = ttsListener;
        mTextToSpeech = createTTS();
        mTts = createXunFeiTTS();
        // The iFlytek synthesizer is preferred when it exists. onInit can later change
        // availableXunFei, and a failed synthesis in onCompleted turns it off for good, so the
        // failed text and all later speech go to Android TextToSpeech.
        availableXunFei = mTts != null;
    }

    /**
     * With needcheck false the text is spoken even while setCanSpeak(false) is in effect; only
     * checked calls honour canSpeak.
     */
    public void speakTxt(String feedback, boolean needcheck) {
        if (needcheck) {
            if (canSpeak) {
                speak(feedback);
            }
        } else {
            speak(feedback);
        }
    }

    private void speak(String feedback) {
        if (availableXunFei) {
            xunFeiTexts.add(feedback);
            mTts.startSpeaking(feedback, mTtsListener);
        } else {
            // QUEUE_ADD appends to the queue instead of cutting off current speech. The progress
            // listener stays attached, so each queued text reports its start and done.
            mTextToSpeech.speak(feedback, TextToSpeech.QUEUE_ADD, null, "");
            mTextToSpeech.setOnUtteranceProgressListener(utteranceProgressListener);
        }
    }

    public void setVoicer(String voicer) {
        this.voicer = voicer;
        // mTts must be non-null. setXunFeiParam, run from onInit, sets voice_name from this
        // field, so a voice set before init finishes is kept.
        mTts.setParameter("voice_name", voicer);
    }

    public void setCanSpeak(boolean canSpeak) {
        this.canSpeak = canSpeak;
        if (!canSpeak) {
            setStopSpeak();
        }
    }

    /**
     * Asks whichever engine availableXunFei currently selects, so after a fallback the Android
     * engine's state is reported.
     */
    public boolean isSpeaking() {
        if (availableXunFei) {
            return mTts.isSpeaking();
        } else {
            return mTextToSpeech.isSpeaking();
        }
    }

    /**
     * Checks each engine separately, so both are stopped whichever one was chosen. Pending iFlytek
     * texts are dropped only if iFlytek was speaking. When a listener is set, onSpeakDone fires on
     * every call, even if nothing was playing.
     */
    public void setStopSpeak() {
        if (mTts.isSpeaking()) {
            mTts.stopSpeaking();
            xunFeiTexts.clear();
        }
        if (mTextToSpeech.isSpeaking()) {
            mTextToSpeech.stop();
        }
        if (ttsListener != null) {
            ttsListener.onSpeakDone();
        }
    }


    /**
     * Android engine callbacks. An error is reported as onSpeakDone, so the listener gets an end
     * signal for failed utterances too.
     */
    private UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String s) {
            if (ttsListener != null) {
                ttsListener.onSpeakStart();
            }
        }

        @Override
        public void onDone(String s) {
            if (ttsListener != null) {
                ttsListener.onSpeakDone();
            }
        }

        @Override
        public void onError(String s) {
            if (ttsListener != null) {
                ttsListener.onSpeakDone();
            }
        }
    };


    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            if (ttsListener != null) {
                ttsListener.onSpeakStart();
            }
        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
            // Removes the oldest recorded text; poll returns null when the list is empty, for
            // example after setStopSpeak cleared it.
            String text = xunFeiTexts.poll();
            if (speechError != null) {
                availableXunFei = false;
                // The failed text is spoken by the fallback engine, which then sends onSpeakDone.
                LogUtils.e("这里可以调用tts播放讯飞合成失败的文字");
                speak(text);
            } else {
                if (ttsListener != null) {
                    ttsListener.onSpeakDone();
                }
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Shuts down both engines; the manager speaks no more after this.
     */
    public void release() {
        mTextToSpeech.shutdown();
        if (mTts != null) {
            mTts.destroy();
        }
    }

    /**
     * Pitch 1.1 and rate 1.5 are set right after construction, before onInit runs. onInit then
     * sets the Chinese locale; if language data is missing or unsupported, it only shows a toast
     * and leaves the engine in use.
     */
    private TextToSpeech createTTS() {
        if (mTextToSpeech == null) {
            mTextToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        int result = mTextToSpeech.setLanguage(Locale.CHINA);
                        if (result == TextToSpeech.LANG_MISSING_DATA
                                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            ToastUtils.showShort("数据丢失或不支持");
                        }
                    }
                }
            });
            mTextToSpeech.setPitch(1.1f);//语调
            mTextToSpeech.setSpeechRate(1.5f);//语速
        }
        return mTextToSpeech;
    }

    /**
     * When mTts is null, the synthesizer is created with an init listener: code 0 enables iFlytek
     * and applies setXunFeiParam, and any other code disables it. The constructor's
     * availableXunFei = mTts != null runs after this and can set true before onInit reports.
     */
    private SpeechSynthesizer createXunFeiTTS() {
        if (mTts == null) {
            mTts = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
                @Override
                public void onInit(int i) {
                    // 0 表示初始化成功
                    if (i != 0) {
                        availableXunFei = false;
                    } else {
                        availableXunFei = true;
                        setXunFeiParam();
                    }
                }
            });
        } else {
            availableXunFei = true;
        }
        return mTts;
    }

    /**
     * Runs only from a successful iFlytek onInit, so none of these settings apply if init fails.
     * voice_name takes the value voicer holds at that moment.
     */
    private void setXunFeiParam() {
        //合成参数设置，详见《MSC Reference Manual》SpeechSynthesizer 类
        //设置合成
        mTts.setParameter("params", null);
        //设置使用云端引擎
        mTts.setParameter("engine_type", "cloud");
        //设置返回音频格式
        mTts.setParameter("tts_data_notify", "1");
        //设置在线合成发音人
        mTts.setParameter("voice_name", voicer);//设置发音人
        mTts.setParameter("speed", "65");//设置语速
        mTts.setParameter("pitch", "50");//设置语调
        mTts.setParameter("volume", "50");//设置音量
        //设置播放器音频流类型
        mTts.setParameter("stream_type", "3");
        // 设置播放合成音频不打断音乐播放
        mTts.setParameter("request_audio_focus", "false");
        //设置合成音频格式及保存路径

        mTts.setParameter("audio_format", "wav");
        mTts.setParameter("tts_audio_path", null);
    }

}
