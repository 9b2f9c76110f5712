package com.yf.module_data.home.ai;

/**
 * One event of a streamed AI reply: messageType 8 (or 38) is a chunk of the answer, 7 a generated
 * PPT whose file is the attachment.
 */
public class WSResponseBean {
    private int messageType;
    private String sessionId;
    private String linkId;
    private Object content;
    private Object attachment;

    public int getMessageType() {
        return messageType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getLinkId() {
        return linkId;
    }

    public Object getContent() {
        return content;
    }

    public Object getAttachment() {
        return attachment;
    }
}
