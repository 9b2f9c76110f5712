/*
 * Reads the conversation type and title from the activity's Intent once, at construction. The
 * greeting list and the later message beans take the type from there. Every factory overload goes
 * through create, which fills one AiChartMessageBean. Fields an overload doesn't take are left
 * null or 0, and a null reasoningContent becomes an empty string.
 */
package com.yf.module_base.manager.ai;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.StringUtils;
import com.yf.module_data.home.ai.AiChartMessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one AI chat screen: its conversation type and title, which come from the Intent that
 * opened it (TYPE, TITLE), and the list items it adds. A bean whose call names no functionId
 * carries the conversation type as its functionId.
 */
public class ChatDataManager {
    /**
     * Intent extra keys: the opener puts an int under TYPE and a String under TITLE.
     */
    public static final String TYPE = "conversationType";
    public static final String TITLE = "title";
    /**
     * The general AI assistant, opened when the Intent names no conversation type.
     */
    public static final int DEFAULT_TYPE = 553813;
    /**
     * Fixed for the manager's lifetime; a new Intent needs a new manager.
     */
    private final int mCurrentConversationType;
    private final String mTitle;

    public ChatDataManager(Activity activity) {
        Intent intent = activity.getIntent();
        // A missing TYPE extra gives DEFAULT_TYPE.
        mCurrentConversationType = intent.getIntExtra(TYPE, DEFAULT_TYPE);
        String title = intent.getStringExtra(TITLE);
        // A null or empty title falls back to "AI助手"; a title of only spaces is kept.
        mTitle = StringUtils.isEmpty(title) ? "AI助手" : title;
    }

    public int getCurrentConversationType() {
        return mCurrentConversationType;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * 1: the messages of this screen are new ones, not history.
     */
    public int getIsNew() {
        // Always 1, whatever the type.
        return 1;
    }

    /**
     * The type is not used, so every conversation gets the same head image.
     */
    public static String getHeadUrl(int type) {
        return "android.resource://com.example.infoxmed_android/mipmap/icon_ai_head";
    }

    /**
     * The initial list: the greeting of this conversation type.
     */
    public List<AiChartMessageBean> getHandleConversationType() {
        List<AiChartMessageBean> list = new ArrayList<>();
        // Type 813 gets the first greeting text; every other type gets the second.
        String greeting = mCurrentConversationType == 813
                ? "你好，我可以根据你选择的文献生成PPT，点击下方“选择文献”开始吧。"
                : "你好，我是你的AI助手，有什么医学问题都可以问我。";
        // The greeting bean has functionType 2, the conversation type as functionId, messageType
        // 0, the screen's title and head, isNew 1, and no attachment or session.
        list.add(create(2, mCurrentConversationType, 0, mTitle, getHeadUrl(mCurrentConversationType), greeting, getIsNew(), null, null, null));
        return list;
    }

    public AiChartMessageBean getSendMessageData(String sessionId, int functionType, int functionId, String content, int isNew, Object attachment, String reasoningContent) {
        // A session-bound message with messageType 0 and no title or head.
        return create(functionType, functionId, 0, null, null, content, isNew, attachment, sessionId, reasoningContent);
    }

    /**
     * An AI bubble (functionType 0) of that messageType.
     */
    public AiChartMessageBean getSendMessageData(int messageType, boolean isAi, String title, String headUrl, String content, int isNew, Object attachment) {
        // isAi false gives functionType 1. The functionId is always the conversation type here.
        return create(isAi ? 0 : 1, mCurrentConversationType, messageType, title, headUrl, content, isNew, attachment, null, null);
    }

    public AiChartMessageBean getSendMessageData(int functionType, int functionId, String title, String headUrl, String content, int isNew, Object attachment, String reasoningContent) {
        return create(functionType, functionId, 0, title, headUrl, content, isNew, attachment, null, reasoningContent);
    }

    public AiChartMessageBean getSendMessageData(String sessionId, int type, int functionType, int functionId, String content, int isNew, Object attachment, String reasoningContent) {
        // The int that follows sessionId becomes the bean's messageType.
        return create(functionType, functionId, type, null, null, content, isNew, attachment, sessionId, reasoningContent);
    }

    public AiChartMessageBean getSendMessageData(int functionType, int functionId, String title, int messageType, String headUrl, String content, int isNew, String reasoningContent) {
        // Same as the titled overload but with a messageType and no attachment.
        return create(functionType, functionId, messageType, title, headUrl, content, isNew, null, null, reasoningContent);
    }

    private static AiChartMessageBean create(int functionType, int functionId, int messageType, String title, String headUrl,
                                             String content, int isNew, Object attachment, String sessionId, String reasoningContent) {
        AiChartMessageBean bean = new AiChartMessageBean();
        bean.setFunctionType(functionType);
        bean.setFunctionId(functionId);
        bean.setMessageType(messageType);
        bean.setTitle(title);
        bean.setHeadUrl(headUrl);
        bean.setContent(content);
        bean.setIsNew(isNew);
        bean.setAttachment(attachment);
        bean.setSessionId(sessionId);
        // Null reasoning is stored as "", so beans built here never hold a null reasoningContent.
        bean.setReasoningContent(reasoningContent == null ? "" : reasoningContent);
        return bean;
    }
}
