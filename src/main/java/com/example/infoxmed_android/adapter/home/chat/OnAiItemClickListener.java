package com.example.infoxmed_android.adapter.home.chat;

/**
 * Taps on the items of the AI chat list.
 */
public interface OnAiItemClickListener {
    void onItemQuestionClick(String itemQuestionClick);

    void onItemPPTClick(String type, String title);

    void onTemplateRefresh();

    void onPracticeSiteClick();

    void onStartPracticingClick();
}
