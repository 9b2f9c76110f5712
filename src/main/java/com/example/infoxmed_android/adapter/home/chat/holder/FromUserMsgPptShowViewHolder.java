package com.example.infoxmed_android.adapter.home.chat.holder;

import android.view.View;

import com.yf.module_data.home.ai.AiChartMessageBean;

/**
 * PPT展示 (type 9): the item's title and content, laid out like the greeting.
 */
public class FromUserMsgPptShowViewHolder extends FromUserMsgHintViewHolder {

    public FromUserMsgPptShowViewHolder(View itemView) {
        super(itemView);
    }

    public static void fromMsgUserPptShowLayout(FromUserMsgPptShowViewHolder holder, AiChartMessageBean message, int position) {
        fromMsgUserHintLayout(holder, message, position);
    }
}
