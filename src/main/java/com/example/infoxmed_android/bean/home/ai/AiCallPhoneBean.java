package com.example.infoxmed_android.bean.home.ai;

/**
 * One line of the AI call's transcript: what the AI said (isAi) or what the user said.
 */
public class AiCallPhoneBean {
    private final String text;
    private final boolean isAi;

    public AiCallPhoneBean(String text, boolean isAi) {
        this.text = text;
        this.isAi = isAi;
    }

    public String getText() {
        return text;
    }

    public boolean isAi() {
        return isAi;
    }
}
