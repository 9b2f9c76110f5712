/*
 * Runs a spoken conversation with the AI assistant inside a bottom popup: text-to-speech reads a
 * greeting, speech recognition then captures the user's words and hands them to the chat listener,
 * and the assistant's streamed reply arrives over EventBus and is read back sentence by sentence.
 * Listening and speaking take turns: recognized text stops listening, incoming reply text stops it
 * too, and the end of the last queued sentence restarts it. speakContent buffers streamed text
 * until a sentence ends, speakContentList queues sentences passed to speech, and readIndex counts
 * how many of them have started playing. A pause button halts both engines and drops replies until
 * resumed, and dismissal releases everything.
 */
package com.example.infoxmed_android.weight.popupwindow;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.adapter.home.chat.AiCallPhoneAdapter;
import com.example.infoxmed_android.adapter.home.chat.holder.FromUserMsgViewHolder;
import com.example.infoxmed_android.bean.home.ai.AiCallPhoneBean;
import com.example.infoxmed_android.weight.dialog.ServiceAlertDialog;
import com.example.infoxmed_android.weight.search.CustomChatBottomView;
import com.lxj.xpopup.core.BottomPopupView;
import com.yf.module_base.constants.eventbus.EventBusCode;
import com.yf.module_base.manager.xf.EvaluateListener;
import com.yf.module_base.manager.xf.TTSManager;
import com.yf.module_base.manager.xf.VoiceToTextManager;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述:AI通话
 */
public class AICallPhonePopupWindow extends BottomPopupView implements EvaluateListener, TTSManager.TTSListener {
    private TextView tvTips;
    private Context mContext;
    private LottieAnimationView mAnimationView;
    private ImageView mIvTermination;
    private TextView mTvTermination;
    private List<AiCallPhoneBean> answerList = new LinkedList<>();
    private RecyclerView rvList;
    private AiCallPhoneAdapter aiCallPhoneAdapter;
    private VoiceToTextManager voiceManager;
    private TTSManager ttsManager;
    private LinearLayoutManager linearLayoutManager;
    private CustomChatBottomView.onChatBottomListener mChatBottomListener;
    /**
     * True while the call is paused by the pause button; incoming replies are discarded while it
     * is set.
     */
    private boolean isTermination = false;
    /**
     * Number of queued sentences whose speech has started; always between 0 and
     * speakContentList.size(), and reset to 0 whenever the list is cleared.
     */
    int readIndex = 0;
    /**
     * True until the greeting finishes; the first onSpeakDone uses it to set up recognition
     * exactly once.
     */
    private boolean isWelcome = true;
    /**
     * Reply text received since the last sentence was sent to speech.
     */
    String speakContent = "";
    List<String> speakContentList = new ArrayList<>();
    private CountDownTimer welcomeTimer;

    public AICallPhonePopupWindow(Context context, CustomChatBottomView.onChatBottomListener listener) {
        super(context);
        mContext = context;
        mChatBottomListener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Must come before replies can arrive; onDismiss unregisters it.
        EventBus.getDefault().register(this);
        initView();
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_ai_call_phone_popuwindow;
    }

    @Override
    public void onSpeakStart() {

        // The greeting is added to the list by the timer itself, so only reply sentences are
        // appended here. A sentence is shown when its audio begins rather than when it is
        // received. This relies on onSpeakStart firing once per speakTxt call, in queue order.
        if(!isWelcome){
            if(readIndex<speakContentList.size()){
                answerList.add( new AiCallPhoneBean(speakContentList.get(readIndex++), true));
                aiCallPhoneAdapter.notifyDataSetChanged();
                rvList.scrollToPosition(aiCallPhoneAdapter.getItemCount() - 1);
            }
        }
        LogUtils.e("开始说话");
    }

    @Override
    public void onSpeakDone() {
        //说话结束重启语音识别
        if (isWelcome) {
            setTips("请开始说话", View.VISIBLE);
            //初始化识别数据
            voiceManager = VoiceToTextManager.getInstance(getContext());
            voiceManager.setOnSpeechChange(new VoiceToTextManager.OnSpeechChange() {
                //检测到说话音量时隐藏提示
                @Override
                public void onVolumeChanged(int volume) {
                    // Volume above 2 is taken as the user speaking and hides the prompt.
                    if (volume > 2)
                        setTips("请开始说话", View.INVISIBLE);

                }
            });
            //回调接口
            voiceManager.setEvaluateListener(this);

            voiceManager.setSustain(true);
            voiceManager.startRecognize();
            // Cleared here so later completions take the reply-queue path below.
            isWelcome = false;
        }else {
            // Example: two sentences queued (size 2). When the first finishes, readIndex is 1, so
            // nothing happens. When the second finishes, readIndex is 2, which equals size, so the
            // queue is reset and listening resumes.
            if(readIndex==speakContentList.size()){
                //清空说话内容
                speakContentList.clear();
                readIndex = 0;
                //说完把识别开始
                voiceManager.setSustain(true);
                voiceManager.startRecognize();
            }else{
                // One sentence queued but not yet begun: show the prompt and restart recognition.
                if(speakContentList.size()==1){
                    setTips("请开始说话", View.VISIBLE);
                    //说完把识别开始
                    voiceManager.setSustain(true);
                    voiceManager.startRecognize();
                }
            }
        }
    }




    private void initView() {
        // This instance receives onSpeakStart/onSpeakDone, which drive the listen/speak
        // turn-taking.
        ttsManager=new TTSManager(getContext(),this);
        tvTips = findViewById(R.id.tv_tips);
        LottieAnimationView lottieAnimationView = findViewById(R.id.lottieAnimationView);
        mIvTermination = findViewById(R.id.iv_termination);
        mTvTermination = findViewById(R.id.tv_termination);
        mAnimationView = findViewById(R.id.animationView);
        lottieAnimationView.playAnimation();
        mAnimationView.playAnimation();
        mAnimationView.setSpeed(2f);

        aiCallPhoneAdapter = new AiCallPhoneAdapter(mContext, answerList);
        rvList = findViewById(R.id.rv_list);
        linearLayoutManager = new LinearLayoutManager(mContext);
        //列表主动滚动到底部
        linearLayoutManager.setStackFromEnd(true);
        rvList.setLayoutManager(linearLayoutManager);
        rvList.setAdapter(aiCallPhoneAdapter);
        // One-shot 200 ms delay before the greeting; onTick does nothing. It is cancelled in
        // onDismiss so the greeting cannot play after the popup closes.
        welcomeTimer = new CountDownTimer(200, 200) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                ttsManager.speakTxt("你好，请问有什么我可以帮助到你的吗？", false);
                answerList.add(new AiCallPhoneBean("你好，请问有什么我可以帮助到你的吗？", true));
                aiCallPhoneAdapter.notifyDataSetChanged();
            }
        }.start();

        LinearLayout llEnd = findViewById(R.id.ll_end);
        LinearLayout llTermination = findViewById(R.id.ll_termination);

        llEnd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        llTermination.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears any stale queue and restarts listening. If the greeting has not
                // finished yet, voiceManager is still null and only the UI state is restored.
                if (isTermination) {
                    mAnimationView.resumeAnimation();
                    mTvTermination.setText("暂停");
                    mIvTermination.setImageResource(R.mipmap.icon_end);
                    isTermination = false;
                    //清空说话内容
                    if(speakContentList!=null){
                        speakContentList.clear();
                        readIndex = 0;
                    }
                    if (voiceManager != null) {

                        setTips("请开始说话", View.VISIBLE);
                        voiceManager.setSustain(true);
                        voiceManager.startRecognize();
                    }
                } else {
                    // Pausing stops current speech, empties the queue and turns off sustained
                    // recognition before stopping and cancelling it, so nothing restarts on its
                    // own while paused.
                    mAnimationView.pauseAnimation();
                    isTermination = true;
                    mTvTermination.setText("开始");
                    mIvTermination.setImageResource(R.mipmap.icon_call_phone_continue);

                    if(ttsManager.isSpeaking()){
                        ttsManager.setStopSpeak();
                    }
                    if(speakContentList!=null){
                        speakContentList.clear();
                        readIndex = 0;
                    }
                    if(voiceManager!=null){
                        voiceManager.setSustain(false);
                        voiceManager.stopListening();
                        voiceManager.cancelListening();
                    }
                }
            }
        });
    }

    private void setTips(String content, int visible) {
        // Posts to the UI thread so callers such as the recognizer's volume callback can use it
        // from any thread.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTips.setText(content);
                tvTips.setVisibility(visible);
            }
        });

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    //获取ai聊天内容
    public void update(EventMessageBean messageEvent) {
        //获取内容
        if (messageEvent.getId()==EventBusCode.SMART_ASSISTANT) {
            AiChartMessageBean chartMessageBean = (AiChartMessageBean) messageEvent.getObject();
            // Type 8 carries streamed reply text; non-String content is treated as empty and
            // ignored.
            if(chartMessageBean.getMessageType()==8){
                String content = chartMessageBean.getContent() instanceof String ? (String) chartMessageBean.getContent() : "";
                content= FromUserMsgViewHolder.removeMarkdown(content);
                if(StringUtils.isEmpty(content)){
                    return;
                }
                // While the call is paused the reply is dropped: nothing is spoken or restarted.
                if(isTermination){
                    speakContent="";
                    return;
                }
                // The end marker is not added to the buffer. If speech is idle at that point,
                // nothing will trigger onSpeakDone, so listening is restarted here instead.
                if(content.equals("[stop]")){
                    if(!ttsManager.isSpeaking()){
                        //说完把识别开始
                        voiceManager.setSustain(true);
                        voiceManager.startRecognize();
                    }
                }else{
                    // Any new reply text turns recognition off so the assistant is not listening
                    // while its answer streams in and is read out.
                    if (voiceManager.getIsstartRecognize()) {
                        voiceManager.setSustain(false);
                        voiceManager.stopListening();
                    }
                    //流式获取ai内容朗读
                    speakContent=speakContent+content;
                }
                setTips("",View.INVISIBLE);
                // "\\n" in Java source is a backslash followed by n, not a newline. A chunk with
                // that text, or with "stop" (which includes "[stop]"), flushes whatever is
                // buffered even without closing punctuation. The emptiness check skips a flush
                // when the buffer was already emptied, such as a stop marker arriving right after
                // a sentence ended.
                if(content.contains("\\n")||content.contains("stop")){
                    if(!StringUtils.isEmpty(FromUserMsgViewHolder.removeMarkdown(speakContent))){
                        ttsManager.speakTxt(FromUserMsgViewHolder.removeMarkdown(speakContent), false);
                        speakContentList.add(FromUserMsgViewHolder.removeMarkdown(speakContent));
                        speakContent="";
                    }
                }else if (speakContent.contains("。") || speakContent.contains("？") || speakContent.contains("?") || speakContent.contains("！") || speakContent.contains("!")) {
                    if(!StringUtils.isEmpty(FromUserMsgViewHolder.removeMarkdown(speakContent))){
                        ttsManager.speakTxt(FromUserMsgViewHolder.removeMarkdown(speakContent), false);
                        speakContentList.add(FromUserMsgViewHolder.removeMarkdown(speakContent));
                        speakContent="";
                    }
                }
            }else{

                // Other message types under SMART_ASSISTANT replace speech with a fixed notice and
                // stop listening.
                voiceManager.setSustain(false);
                voiceManager.stopListening();
                ttsManager.speakTxt("您的结果已找到，请在结束通话后查看详细信息。", false);
                // The notice goes straight into the list; it is not added to speakContentList, so
                // onSpeakStart does not display it a second time.
                answerList.add(new AiCallPhoneBean("您的结果已找到，请在结束通话后查看详细信息。", true));
                aiCallPhoneAdapter.notifyDataSetChanged();
                rvList.scrollToPosition(aiCallPhoneAdapter.getItemCount() - 1);
            }
        }

    }
    @Override
    protected boolean onBackPressed() {
        // Back does not close the popup directly; returning true consumes the key, and dismissal
        // happens only when the user confirms the hang-up in this dialog.
        ServiceAlertDialog serviceAlertDialog = new ServiceAlertDialog(getContext(), "提示", "确定要挂断当前通话么?","取消","确认");
        serviceAlertDialog.setListener(new ServiceAlertDialog.onListener() {
            @Override
            public void OnListener() {
                dismiss();
            }
        });
        serviceAlertDialog.show();
        return true;
    }

    @Override
    public void onResult(String resultBuffer) {
        // Empty recognition results are ignored and listening carries on.
        if (!StringUtils.isEmpty(resultBuffer)) {
            voiceManager.stopListening();
            // Drops any sentences left from the previous reply so the new reply's queue and
            // readIndex start from zero.
            speakContentList.clear();
            readIndex = 0;
            setTips("小In思考中…", View.VISIBLE);
            answerList.add(new AiCallPhoneBean(FromUserMsgViewHolder.removeMarkdown(resultBuffer), false));
            aiCallPhoneAdapter.notifyDataSetChanged();
            // Sends the raw recognized text; only the copy shown in the list has markdown removed.
            mChatBottomListener.onSendContentListener(resultBuffer);
        }
    }

    @Override
    public void onError(int errorCode) {
        LogUtils.e("--------onError：" + errorCode);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        // Release order matters: cancel the pending greeting, stop and release speech, stop
        // recognition with sustain off so it does not restart, then unregister from EventBus so no
        // further replies reach released managers.
        welcomeTimer.cancel();
        if(ttsManager.isSpeaking()){
            ttsManager.setStopSpeak();
        }
        ttsManager.release();
        if(voiceManager!=null){
            voiceManager.setSustain(false);
            voiceManager.stopListening();
            voiceManager.cancelListening();
        }
        EventBus.getDefault().unregister(this);
    }
    
    
    
    
    
}
