package com.yf.module_data.home.ai;

/**
 * A function button of the chat's bottom bar.
 */
public class AiChatSmartBottomFunctionBean {
    private final String name;

    public AiChatSmartBottomFunctionBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
