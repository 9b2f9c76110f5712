/*
 * Wraps an iFlytek cloud speech recognizer as a process-wide singleton that turns Mandarin
 * dictation into text. The constructor registers the SDK utility, creates the recognizer and
 * applies the settings in setParam. startRecognize opens a listening session whose callbacks
 * forward volume to OnSpeechChange, errors to EvaluateListener, and each result to printResult.
 * printResult extracts the text and the sn, pgs and rg fields and delivers non-empty text to
 * EvaluateListener. In sustain mode, an empty or undelivered result restarts listening, and
 * stopListening and cancelListening end a session and reset the busy flag.
 */
package com.yf.module_base.manager.xf;

import android.content.Context;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.yf.module_base.util.json.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讯飞语音识别工具类
 */
public class VoiceToTextManager {

    private SpeechRecognizer speechRecognizer;
    private Context mContext;
    private volatile static VoiceToTextManager instance;
    private final static String TAG = "VoiceToTextManager";

    private Boolean isstartRecognize = false;

    private EvaluateListener evaluateListener;
    private OnSpeechChange onSpeechChange;
    private boolean isSustain = false;

    //初始化监听器
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // 0 表示初始化成功
            if (code != 0) {
                LogUtils.e(TAG, "SpeechRecognizer init() code = " +
                        "初始化失败，错误码：" + code);
            }
        }
    };

    private VoiceToTextManager(Context context) {
        mContext = context;
        SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
        //1.创建识别对象（IAT）
        speechRecognizer = SpeechRecognizer.createRecognizer(context, mInitListener);
        setParam();
    }

    /**
     * The application context is stored, so the instance can outlive the caller's activity; once
     * the instance exists, later calls ignore their context argument.
     */
    public static VoiceToTextManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceToTextManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setEvaluateListener(EvaluateListener evaluateListener) {
        this.evaluateListener = evaluateListener;
    }

    public void setOnSpeechChange(OnSpeechChange onSpeechChange) {
        this.onSpeechChange = onSpeechChange;
    }

    public void setSustain(boolean sustain) {
        isSustain = sustain;
    }

    //设置参数
    public void setParam() {
        if (speechRecognizer != null) {
            // 设置听写引擎
            speechRecognizer.setParameter("engine_type", "cloud");
            // 设置返回结果格式
            speechRecognizer.setParameter("result_type", "json");

            // 设置语言
            speechRecognizer.setParameter("language", "zh_cn");

            // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
            speechRecognizer.setParameter("vad_bos", "10000");
            // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
            speechRecognizer.setParameter("vad_eos", "10000");

            // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
            speechRecognizer.setParameter("asr_ptt", "0");

            // 设置音频保存格式和路径
            speechRecognizer.setParameter("audio_format", "wav");
            // Recognized audio is saved as iat.wav under the app's external "msc" files directory.
            speechRecognizer.setParameter("asr_audio_path", mContext.getExternalFilesDir("msc").getAbsolutePath() + "/iat.wav");
        } else {
            LogUtils.d(TAG, "为null");
        }
    }

    public void startRecognize() {
        // The flag blocks a second session while one is running; stopListening, cancelListening,
        // the sustain restart and a session error clear it.
        if (!isstartRecognize && speechRecognizer != null) {
            isstartRecognize = true;
            speechRecognizer.startListening(new RecognizerListener() {
                @Override
                public void onVolumeChanged(int i, byte[] bytes) {
                    if (onSpeechChange != null) {
                        onSpeechChange.onVolumeChanged(i);
                    }
                }

                @Override
                public void onBeginOfSpeech() {
                    LogUtils.d(TAG, " onBeginOfSpeech：sdk内部录音机已经准备好了，用户可以开始语音输入");
                }

                @Override
                public void onEndOfSpeech() {
                    LogUtils.d(TAG, " onEndOfSpeech：结束说话");
                }

                @Override
                public void onResult(RecognizerResult recognizerResult, boolean b) {
                    LogUtils.d(TAG, "onResult: 录音回调");
                    printResult(recognizerResult);
                }

                @Override
                public void onError(SpeechError speechError) {
                    // The session has ended: the flag is cleared so startRecognize can start
                    // another, and the caller gets the error code.
                    LogUtils.d(TAG, "speechError" + speechError.getErrorCode());
                    isstartRecognize = false;
                    if (evaluateListener != null) {
                        evaluateListener.onError(speechError.getErrorCode());
                    }
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }
            });
        }
    }

    /**
     * This and cancelListening clear the busy flag before the SDK call, so startRecognize can be
     * called again right away.
     */
    public void stopListening() {
        if (speechRecognizer != null) {
            isstartRecognize = false;
            speechRecognizer.stopListening();

        }
    }

    public void cancelListening() {
        if (speechRecognizer != null) {
            isstartRecognize = false;
            speechRecognizer.cancel();
        }
    }

    public Boolean getIsstartRecognize() {
        return isstartRecognize;
    }

    /**
     * Parses each result's JSON twice. JsonParser extracts the text, and sn, pgs and rg are read
     * with optString, which yields an empty string for a missing key.
     */
    private void printResult(RecognizerResult results) {
        Map<String, String> mIatResults = new HashMap<>();
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 读取json结果中的pgs字段
        String pgs = null;
        // 读取json结果中的rg字段
        String rg = null;
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            pgs = resultJson.optString("pgs");
            rg = resultJson.optString("rg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // pgs "rpl" marks a replacement. rg such as "[2,4]" is stripped of brackets and split into
        // start 2 and end 4, and keys "2" through "4" are removed from the map before this result
        // is stored under its sn.
        if (pgs.equals("rpl")) {
            // 获取需要被删除的 sn 列表
            String[] replaceArray = rg.replace("[", "").replace("]", "").split(",");
            int start = Integer.parseInt(replaceArray[0]);
            int end = Integer.parseInt(replaceArray[1]);
            for (int i = start; i <= end; i++) {
                mIatResults.remove("" + i);
            }
        }

        mIatResults.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        // Non-empty text goes to evaluateListener. If there is no listener or the text is empty
        // and sustain is on, the busy flag is cleared first, because startRecognize returns early
        // while it is set, and then a new session begins.
        if (evaluateListener != null && !StringUtils.isEmpty(resultBuffer)) {
            evaluateListener.onResult(resultBuffer.toString());
        } else {
            if (isSustain) {
                isstartRecognize = false;
                startRecognize();
            }
        }
    }

    /**
     * Receives the volume level from each onVolumeChanged callback of a running session.
     */
    public interface OnSpeechChange {
        void onVolumeChanged(int i);
    }


}
