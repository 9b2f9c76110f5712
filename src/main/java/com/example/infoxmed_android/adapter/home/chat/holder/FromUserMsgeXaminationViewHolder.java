package com.example.infoxmed_android.adapter.home.chat.holder;

import android.view.View;

import com.yf.module_data.home.ai.AiChartMessageBean;

/**
 * 考试 (type 11): the item's title and content, laid out like the greeting.
 */
public class FromUserMsgeXaminationViewHolder extends FromUserMsgHintViewHolder {

    public FromUserMsgeXaminationViewHolder(View itemView) {
        super(itemView);
    }

    public static void FromUserMsgeXaminationViewHolder(FromUserMsgeXaminationViewHolder holder, AiChartMessageBean message, int position) {
        fromMsgUserHintLayout(holder, message, position);
    }
}
