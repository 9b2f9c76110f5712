package com.example.infoxmed_android.adapter.home.chat.holder;

import android.view.View;

import com.yf.module_data.home.ai.AiChartMessageBean;

/**
 * 每日统计 (type 10): the item's title and content, laid out like the greeting.
 */
public class FromUserMsgStatisticsDayViewHolder extends FromUserMsgHintViewHolder {

    public FromUserMsgStatisticsDayViewHolder(View itemView) {
        super(itemView);
    }

    public static void FromUserMsgStatisticsDayViewHolder(FromUserMsgStatisticsDayViewHolder holder, AiChartMessageBean message, int position) {
        fromMsgUserHintLayout(holder, message, position);
    }
}
