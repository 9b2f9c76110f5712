/*
 * A mutable holder for one chat list item, with getters and setters that store and return values
 * unchanged, without checks. ChatDataManager fills it through its create helper. ChatSSEClient
 * reads sessionId, content, functionId, messageType and attachment from it to build the request
 * body.
 */
package com.yf.module_data.home.ai;

/**
 * One item of the AI chat list. functionType is its view type (0 the AI's reply, 1 the user's
 * message, 2 the greeting, 3 the prompt examples...); content is usually a String, and attachment
 * holds what goes with it (selected literature, a saved document...).
 */
public class AiChartMessageBean {
    private int functionType;
    /**
     * ChatDataManager sets either the conversation type or the caller's id here; it is sent to the
     * server as "functionId".
     */
    private int functionId;
    /**
     * Sent in the chat request under the key "type".
     */
    private int messageType;
    /**
     * ChatDataManager sets 1 here through getIsNew.
     */
    private int isNew;
    private String title;
    private String headUrl;
    /**
     * Typed Object, so the request body carries it in whatever form Gson gives the object held.
     */
    private Object content;
    /**
     * Beans from ChatDataManager hold "" rather than null; the setter alone does not enforce this.
     */
    private String reasoningContent;
    /**
     * Boxed, so an unset time stays null, which is distinct from 0.
     */
    private Integer thinkingTime;
    private boolean stop;
    private int typeButton;
    private Object attachment;
    /**
     * Null on beans built without a session, such as the greeting.
     */
    private String sessionId;

    public int getFunctionType() {
        return functionType;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public int getFunctionId() {
        return functionId;
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public String getReasoningContent() {
        return reasoningContent;
    }

    public void setReasoningContent(String reasoningContent) {
        this.reasoningContent = reasoningContent;
    }

    public Integer getThinkingTime() {
        return thinkingTime;
    }

    public void setThinkingTime(Integer thinkingTime) {
        this.thinkingTime = thinkingTime;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public int getTypeButton() {
        return typeButton;
    }

    public void setTypeButton(int typeButton) {
        this.typeButton = typeButton;
    }

    public Object getAttachment() {
        return attachment;
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
