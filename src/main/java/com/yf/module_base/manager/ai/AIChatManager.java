package com.yf.module_base.manager.ai;

/**
 * Text rules of AI replies.
 */
public class AIChatManager {
    public static final String PPT_OUTLINE = "[ppt-outline]";

    /**
     * Drops the "[ppt-outline]" marker and the outline that follows it; text without the marker
     * stays as it is.
     */
    public static String removePptOutline(String content) {
        int index = content.indexOf(PPT_OUTLINE);
        return index < 0 ? content : content.substring(0, index).trim();
    }
}
