/*
 * Runs an AI chat screen. Typed text, tapped example questions and literature selections each
 * become an outgoing message: it is added to the adapter's list and followed by an empty reply
 * placeholder, and a request bean goes out through the streaming client. Stream results come back
 * as EventBus events to update on the main thread. There they fill the placeholder through
 * notifyLastItem, record the session and link ids, and on end, error or a successful stop unlock
 * sending. initView has to run before initData, which uses its views to build the manager, adapter
 * and client; onDestroy cancels the links and unregisters from EventBus.
 */
package com.example.infoxmed_android.activity.home.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.adapter.home.chat.OnAiItemClickListener;
import com.example.infoxmed_android.adapter.home.chat.RecyclerviewChatAdapter;
import com.example.infoxmed_android.base.BaseActivity;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.example.infoxmed_android.callback.NetworkCallback;
import com.example.infoxmed_android.net.OkHttpUtil;
import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.example.infoxmed_android.net.sse.ChatSSEClient;
import com.example.infoxmed_android.util.IntentUtils;
import com.example.infoxmed_android.util.PixelUtil;
import com.example.infoxmed_android.weight.ItemDecorationPowerful;
import com.example.infoxmed_android.weight.popupwindow.AICallPhonePopupWindow;
import com.example.infoxmed_android.weight.popupwindow.FundingTypePopupwindow;
import com.example.infoxmed_android.weight.search.CustomChatBottomView;
import com.lxj.xpopup.XPopup;
import com.yf.module_base.constants.eventbus.EventBusCode;
import com.yf.module_base.manager.ai.ChatDataManager;
import com.yf.module_base.manager.ai.NewChatActivityManager;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;
import com.yf.module_data.home.ai.AiChatSmartBottomFunctionBean;
import com.yf.module_data.home.ai.WSResponseBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The title back icon, the bottom input view and the adapter items all report to this activity
 * through the three listener interfaces it implements.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, CustomChatBottomView.onChatBottomListener, OnAiItemClickListener {
    private RecyclerView mRecyclerviewChat;
    private CustomChatBottomView mCustomChatBottomView;
    /**
     * One request map is reused for every prompt-example fetch, so getInstructionExample clears it
     * before filling it.
     */
    private HashMap<String, Object> map = new HashMap<>();
    private ChatSSEClient mSseClient;
    private List<AiChartMessageBean> mChatMessageList = new ArrayList<>();
    private RecyclerviewChatAdapter mChatAdapter;
    /**
     * mSessionId stays null until a type 8 or 38 stream chunk supplies one. mLinkId comes from
     * those chunks or from SSE_MESSAGE_LINKID, and stopSseReply does nothing while it is empty.
     */
    private String mSessionId, mLinkId, mTitleText;
    private TextView mTvTitleText;
    private RelativeLayout mTitleBar;
    private ImageView mTitleLeftIcon;
    private ChatDataManager mChatDataManager;
    private NestedScrollView mNestedScrollView;
    /**
     * Set to false whenever a request starts, and back to true on stream end, stream error or a
     * successful stop; only the REVIEW_WRITING_MODIFICATION_LITERATURE_NOTICE case reads it.
     */
    private boolean isCanSend = true;
    //用于PPT模板的选择的文献回调
    private List<Integer> mGenerationPPTLiteratureList = null;
    /**
     * Read once in initData. It chooses the functionId for prompt examples and the head url of AI
     * entries, and the value 813 turns on the literature button and its click handling.
     */
    private int mCurrentConversationType;
    private NewChatActivityManager mAiChatActivityManager;
    /**
     * Holds the raw object of the last select-literature event, which update then casts to a list.
     */
    private Object attachment;
    private String selectedAttachment;

    @Override
    public int intiLayout() {
        return R.layout.activity_video_top;
    }

    @Override
    protected boolean isUseFullScreenMode() {
        return true;
    }

    @Override
    public void initView() {
        // Registering here pairs with the unregister in onDestroy; update only receives events
        // between the two.
        EventBus.getDefault().register(this);
        mTitleBar = findViewById(R.id.title_bar);
        mTvTitleText = findViewById(R.id.title_text);
        mTitleLeftIcon = findViewById(R.id.title_leftIcon);
        mNestedScrollView = findViewById(R.id.nestedScrollView);
        mRecyclerviewChat = findViewById(R.id.recyclerviewChat);
        mCustomChatBottomView = findViewById(R.id.customAiEditTextView);
        mTitleLeftIcon.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Full-screen mode is on (isUseFullScreenMode returns true), so the title bar gets a top
        // margin equal to the status bar height.
        BarUtils.addMarginTopEqualStatusBarHeight(mTitleBar);
        mChatDataManager = new ChatDataManager(this);
        mCurrentConversationType = mChatDataManager.getCurrentConversationType();
        // This must run before the adapter is built, so that the adapter gets the manager's list
        // and not the empty one from the field initializer.
        mChatMessageList = mChatDataManager.getHandleConversationType();

        //AI动画等管理
        mAiChatActivityManager = new NewChatActivityManager(this, mCustomChatBottomView, mNestedScrollView);
        // The manager holds the bottom view and the scroll view; every autoScroll call in this
        // class goes through it, and onDestroy releases it with cleanUp.
        mAiChatActivityManager.initKeyboardListener();
        //发送消息实现
        mCustomChatBottomView.setSendContentListener(this);
        mChatAdapter = new RecyclerviewChatAdapter(this, mChatMessageList, this);
        mRecyclerviewChat.setAdapter(mChatAdapter);
        // A vertical, non-reversed layout keeps the newest entries at the bottom, which is where
        // autoScroll moves to.
        mRecyclerviewChat.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Spaces the items 10 dp apart, with the divider drawn in color_00000000.
        mRecyclerviewChat.addItemDecoration(new ItemDecorationPowerful(LinearLayoutManager.VERTICAL, ContextCompat.getColor(this, R.color.color_00000000), PixelUtil.dip2px(this, 10)));
        // Turning nested scrolling off leaves the scrolling to the enclosing NestedScrollView
        // instead of the RecyclerView.
        mRecyclerviewChat.setNestedScrollingEnabled(false);
        mTitleText = mChatDataManager.getTitle();
        mTvTitleText.setText(mTitleText);
        // Every request path in this class sends through this one client, and onDestroy cancels
        // its links; the example fetch that follows runs after the adapter exists, so its callback
        // can add to it.
        mSseClient = new ChatSSEClient();
        //获取用户输入样例数据(根据功能Id)
        getInstructionExample(mCurrentConversationType);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_leftIcon) {
            finish();
        }
    }


    @Override
    public void onSelectPicture() {
    }


    @Override
    public void onSelectFile() {
    }

    @Override
    public void onCallPhone() {
        // enableDrag(false) keeps the call popup from being dragged away; it is shown in view
        // mode.
        new XPopup.Builder(this)
                .isViewMode(true)
                .enableDrag(false)
                .asCustom(new AICallPhonePopupWindow(this, this)).show();
    }

    @Override
    public void onSelectPhotos() {
    }

    @Override
    public void onPracticeSiteClick() {
    }

    @Override
    public void onStartPracticingClick() {
    }

    @Override
    public void onDeleteAttachmentsListener() {
    }

    @Override
    public void onSendContentListener(String sendContent) {
        // Typed text and tapped example questions both go through sendMessage.
        sendMessage(sendContent);
    }

    @Override
    public void onBottomFunctionListener(int bottomFunctionType) {
        // Only type 813 reacts, and it opens the literature selection screen whatever
        // bottomFunctionType is; getDefaultListOrFunctionButton adds a button only for that type.
        if (mCurrentConversationType == 813) {
            IntentUtils.getIntents().Intent(this, PPTGeneratedSelectLiteratureActivity.class, null);
        }
    }


    /**
     * 终止当前AI回复
     */
    @Override
    public void onTermination() {
        // Stopping needs a link id; see stopSseReply for what happens without one.
        stopSseReply();
    }

    /**
     * 点击问题示例时发送该文字
     */
    @Override
    public void onItemQuestionClick(String itemQuestionClick) {
        sendMessage(itemQuestionClick);
    }

    @Override
    public void onItemPPTClick(String type, String title) {

    }

    /**
     * 模板刷新
     */
    @Override
    public void onTemplateRefresh() {
        //刷新模板功能
        getInstructionExample(mCurrentConversationType);
    }

    /**
     * 发送消息
     *
     * @param sendContent
     */
    private void sendMessage(String sendContent) {
        // The order matters: the user entry first, then the empty AI placeholder, so that stream
        // chunks later replace the placeholder as the last item through notifyLastItem.
        mChatAdapter.addChatMessageList(mChatDataManager.getSendMessageData(mSessionId, 1, mCurrentConversationType, sendContent, mChatDataManager.getIsNew(), null, null));
        //添加AI回复的占位消息
        mChatAdapter.addChatMessageList(mChatDataManager.getSendMessageData(0, true, mTitleText, ChatDataManager.getHeadUrl(mCurrentConversationType), "", 0, null));
        // Locks sending until END_SSE_RECEIVE_MESSAGE, SSE_MESSAGE_ERROR or a successful stop.
        isCanSend = false;
        //直接滑动到底部
        mAiChatActivityManager.autoScroll();
        // Paired with setAiReplyComplete, which end, error and stop each call.
        mCustomChatBottomView.setSendColor();
        // The request is a fresh bean built with 553813 in place of mCurrentConversationType. On
        // the first message after opening the screen mSessionId is still null.
        mSseClient.sendMessage(mChatDataManager.getSendMessageData(mSessionId, 1, 553813, sendContent, mChatDataManager.getIsNew(), null, null));
    }

    /**
     * MAIN thread mode runs all adapter and view updates below on the main thread, whatever thread
     * posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void update(EventMessageBean messageEvent) {
        // Dispatches on the event id; ids not listed here are ignored.
        switch (messageEvent.getId()) {
            case EventBusCode.REVIEW_WRITING_SELECT_LITERATURE_NOTICE:
                attachment = messageEvent.getObject();
                // The event must carry a list of LiteratureBean.DataBean in object and a String in
                // object1, or the casts throw ClassCastException. selectedAttachment is kept for
                // the REVIEW_WRITING_MODIFICATION_LITERATURE_NOTICE popup callback.
                selectedAttachment = (String) messageEvent.getObject1();
                List<LiteratureBean.DataBean> literatureSelectionNumber = (List<LiteratureBean.DataBean>) attachment;
                // Adds the user's selection as a type 13 entry carrying the chosen literature and
                // the text from object1.
                mChatAdapter.addChatMessageList(mChatDataManager.getSendMessageData(13, mCurrentConversationType, mChatDataManager.getTitle(), ChatDataManager.getHeadUrl(mCurrentConversationType), selectedAttachment, mChatDataManager.getIsNew(), literatureSelectionNumber, null));
                // Collects the ids of the chosen items in order; for example, choosing items with
                // ids 4 and 9 gives [4, 9], which goes out with the request below.
                mGenerationPPTLiteratureList = new ArrayList<>();
                for (int i = 0; i < literatureSelectionNumber.size(); i++) {
                    mGenerationPPTLiteratureList.add(literatureSelectionNumber.get(i).getId());
                }
                isCanSend = false;
                mSseClient.sendMessage(mChatDataManager.getSendMessageData(mSessionId, 5, 1, 553813, selectedAttachment, mChatDataManager.getIsNew(), mGenerationPPTLiteratureList, null));
                //添加AI回复的占位消息
                mChatAdapter.addChatMessageList(mChatDataManager.getSendMessageData(0, true, mTitleText, ChatDataManager.getHeadUrl(mCurrentConversationType), "", 0, null));
                mAiChatActivityManager.autoScroll();
                break;
            case EventBusCode.REVIEW_WRITING_MODIFICATION_LITERATURE_NOTICE:
                // While a reply is streaming, this shows a toast and returns before the popup is
                // built, so no new selection can start.
                if (!isCanSend) {
                    ToastUtils.showShort("AI正在生成中");
                    return;
                }
                List<LiteratureBean.DataBean> eventMessageList = (List<LiteratureBean.DataBean>) messageEvent.getObject();
                // The popup lists the literature from the event; the chosen items come back
                // through OnListener.
                FundingTypePopupwindow fundingTypePopupwindow = new FundingTypePopupwindow(ChatActivity.this, eventMessageList, 5);
                fundingTypePopupwindow.setListener(new FundingTypePopupwindow.onListener() {
                    @Override
                    public void OnListener(Object objectText) {
                        List<LiteratureBean.DataBean> literatureSelectionNumber = (List<LiteratureBean.DataBean>) objectText;
                        List<Integer> literatureList = new ArrayList<>();
                        for (int i = 0; i < literatureSelectionNumber.size(); i++) {
                            literatureList.add(literatureSelectionNumber.get(i).getId());
                        }
                        isCanSend = false;
                        // Here the user entry and the placeholder are both added before the
                        // request is sent.
                        mChatAdapter.addChatMessageList(mChatDataManager.getSendMessageData(13, mCurrentConversationType, mChatDataManager.getTitle(), ChatDataManager.getHeadUrl(mCurrentConversationType), selectedAttachment, mChatDataManager.getIsNew(), literatureSelectionNumber, null));
                        mChatAdapter.addChatMessageList(mChatDataManager.getSendMessageData(0, true, mTitleText, ChatDataManager.getHeadUrl(mCurrentConversationType), "", 0, null));
                        mSseClient.sendMessage(mChatDataManager.getSendMessageData(mSessionId, 5, 1, 553813, selectedAttachment, mChatDataManager.getIsNew(), literatureList, null));
                        mAiChatActivityManager.autoScroll();
                    }
                });
                new XPopup.Builder(ChatActivity.this)
                        .isViewMode(true)
                        .enableDrag(false)
                        .asCustom(fundingTypePopupwindow).show();
                break;

            // Adds no user entry, only a placeholder. object must be a String, which becomes the
            // request content, and object1 goes out unchanged as the request's attachment
            // argument.
            case EventBusCode.ENTERPRISE_ASSISTANT_GENERATES_PPT:
                //AI是否可以发送标识
                isCanSend = false;
                mCustomChatBottomView.setSendColor();
                //添加AI回复的占位消息
                mChatAdapter.addChatMessageList(mChatDataManager.getSendMessageData(0, true, mTitleText, ChatDataManager.getHeadUrl(mCurrentConversationType), "", 0, null));
                mSseClient.sendMessage(mChatDataManager.getSendMessageData(mSessionId, 1, 5538131, (String) messageEvent.getObject(), mChatDataManager.getIsNew(), messageEvent.getObject1(), null));
                //拉取到底部
                mAiChatActivityManager.autoScroll();
                break;
            case EventBusCode.NEW_SSE_RECEIVE_MESSAGE:
                // The event object must be a WSResponseBean; message types other than 7, 8 and 38
                // are dropped.
                WSResponseBean receiveMessage = (WSResponseBean) messageEvent.getObject();
                int messageType = receiveMessage.getMessageType();
                if (messageType == 7) {
                    // Type 7 first replaces the placeholder with a "已为您生成PPT" entry carrying the
                    // response attachment, then appends a new type 7 AI entry holding the content.
                    mChatAdapter.notifyLastItem(mChatDataManager.getSendMessageData(mSessionId, 0, 5538131, "已为您生成PPT", mChatDataManager.getIsNew(), receiveMessage.getAttachment(), null));
                    mChatAdapter.addChatMessageList(mChatDataManager.getSendMessageData(7, true, mTitleText, ChatDataManager.getHeadUrl(mCurrentConversationType), (String) receiveMessage.getContent(), 0, null));
                } else if (messageType == 8 || messageType == 38) {
                    // The session and link ids are taken from every type 8 or 38 chunk, even one
                    // with empty content, so a stop can work from the first chunk on.
                    mSessionId = receiveMessage.getSessionId();
                    mLinkId = receiveMessage.getLinkId();
                    LogUtils.d("linkId-----", mLinkId);
                    String contentText = (String) receiveMessage.getContent();
                    if (!StringUtils.isEmpty(contentText)) {
                        AiChartMessageBean sendMessageData = mChatDataManager.getSendMessageData(mSessionId, 0, 553813, contentText, mChatDataManager.getIsNew(), receiveMessage.getAttachment(), null);
                        // Storing the chunk type on the last item matters because
                        // END_SSE_RECEIVE_MESSAGE and stopSseReply read it back from the last
                        // entry of mChatMessageList.
                        sendMessageData.setMessageType(messageType);
                        mChatAdapter.notifyLastItem(sendMessageData);
                        // An open AI call speaks the reply from these chunks.
                        EventBus.getDefault().post(new EventMessageBean(sendMessageData, EventBusCode.SMART_ASSISTANT));
                        mAiChatActivityManager.autoScroll();
                    }
                }
                break;
            case EventBusCode.END_SSE_RECEIVE_MESSAGE:
                // Unlocks sending and resets the bottom view. The last item is then rewritten with
                // the "[stop]" marker, keeping its stored message type; this reads the last entry,
                // so an empty list would throw here too.
                isCanSend = true;
                mAiChatActivityManager.autoScroll();
                mCustomChatBottomView.setAiReplyComplete();
                mChatAdapter.notifyLastItem(mChatDataManager.getSendMessageData(0, 553813, mTitleText, mChatMessageList.get(mChatMessageList.size() - 1).getMessageType(), ChatDataManager.getHeadUrl(mCurrentConversationType), "[stop]", mChatDataManager.getIsNew(), null));
                break;
            case EventBusCode.SSE_MESSAGE_ERROR:
                isCanSend = true;
                // A timeout replaces the placeholder text and unlocks sending, as
                // END_SSE_RECEIVE_MESSAGE does.
                mChatAdapter.notifyLastItem(mChatDataManager.getSendMessageData(mSessionId, 0, 553813, "链接超时", mChatDataManager.getIsNew(), null, null));
                // Resets the bottom view just as END_SSE_RECEIVE_MESSAGE does.
                mCustomChatBottomView.setAiReplyComplete();
                break;
            case EventBusCode.SSE_MESSAGE_LINKID:
                // A link id can also arrive on its own in the event's message string, before any
                // type 8 or 38 chunk, so that a stop can be sent early.
                mLinkId = messageEvent.getMessage();
                break;
            default:
                break;
        }
    }

    /**
     * 获取聊天输入样例
     */
    private void getInstructionExample(int modelId) {
        // Clearing first drops keys from earlier calls; pageSize 3 asks for three examples of the
        // given function.
        map.clear();
        map.put("pageSize", 3);
        map.put("functionId", modelId);
        OkHttpUtils.build().postAsync(Urls.BASEURL + "infoxmed20/getPromptExamples", map).setCallback(new OkHttpUtils.OkHttpCallback() {
            @Override
            public void onResponse(String result) {
                // An empty result changes nothing, and onError ignores failures, so the example
                // entry and the bottom buttons only appear after a non-empty response.
                if (!StringUtils.isEmpty(result)) {
                    // Index 1 holds the example entry once the list has two or more items. With a
                    // one-item starting list, the first fetch appends the entry at index 1, and a
                    // refresh then rewrites index 1 in place instead of appending again.
                    if (mChatMessageList.size() >= 2) {
                        mChatMessageList.get(1).setContent(result);
                        mChatAdapter.notifyItemChanged(1);
                    } else {
                        AiChartMessageBean mChatPPTMessageBean = new AiChartMessageBean();
                        mChatPPTMessageBean.setFunctionType(3);
                        mChatPPTMessageBean.setIsNew(1);
                        mChatPPTMessageBean.setContent(result);
                        mChatAdapter.addChatMessageList(mChatPPTMessageBean);
                    }
                    // Runs after every non-empty example response, refreshes included, so the 813
                    // button list is set again each time.
                    getDefaultListOrFunctionButton();
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * 设置默认按钮
     */
    private void getDefaultListOrFunctionButton() {
        // Only type 813 gets the single "选择文献" button; other types leave the bottom view's
        // functions untouched.
        if (mCurrentConversationType == 813) {
            List<AiChatSmartBottomFunctionBean> mAiChatSmartBottomFunctionList = new ArrayList<>();
            AiChatSmartBottomFunctionBean aiChatSmartBottomFunctionBean1 = new AiChatSmartBottomFunctionBean("选择文献");
            mAiChatSmartBottomFunctionList.add(aiChatSmartBottomFunctionBean1);
            mCustomChatBottomView.setBottomFunction(mAiChatSmartBottomFunctionList);
        }
    }

    /**
     * 停止Sse回复
     */
    private void stopSseReply() {
        // Without a link id, termination does nothing: isCanSend stays false and the bottom view
        // is not reset until END_SSE_RECEIVE_MESSAGE or SSE_MESSAGE_ERROR arrives.
        if (!StringUtils.isEmpty(mLinkId)) {
            // Asks the server to stop the reply with this link id; the UI only changes when the
            // call reports success.
            OkHttpUtil.stopSseReply(mLinkId, new NetworkCallback() {
                @Override
                public void onSuccess(Object result) {
                    isCanSend = true;
                    mCustomChatBottomView.setAiReplyComplete();
                    // This reads the last entry of mChatMessageList, so an empty list throws
                    // IndexOutOfBoundsException. The "[用户终止]" entry goes first and the "[stop]"
                    // marker second; END_SSE_RECEIVE_MESSAGE sends the same marker when a reply
                    // ends normally.
                    mChatAdapter.notifyLastItem(mChatDataManager.getSendMessageData(0, 553813, mTitleText, mChatMessageList.get(mChatMessageList.size() - 1).getMessageType(), ChatDataManager.getHeadUrl(mCurrentConversationType), "[用户终止]", mChatDataManager.getIsNew(), null));
                    mChatAdapter.notifyLastItem(mChatDataManager.getSendMessageData(0, 553813, mTitleText, mChatMessageList.get(mChatMessageList.size() - 1).getMessageType(), ChatDataManager.getHeadUrl(mCurrentConversationType), "[stop]", mChatDataManager.getIsNew(), null));
                }

                @Override
                public void onError(Exception e) {
                    // The reply goes on, so sending stays locked until END_SSE_RECEIVE_MESSAGE
                    // or SSE_MESSAGE_ERROR ends it.
                    ToastUtils.showShort("终止失败");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // initData has run by now, so the client and the manager below are non-null.
        super.onDestroy();
        //关闭当前所有链接
        mSseClient.CancelLinks();
        // Releases the manager set up in initData.
        mAiChatActivityManager.cleanUp();
        // Unregistering last stops update from receiving events once the screen is gone.
        EventBus.getDefault().unregister(this);
    }
}
