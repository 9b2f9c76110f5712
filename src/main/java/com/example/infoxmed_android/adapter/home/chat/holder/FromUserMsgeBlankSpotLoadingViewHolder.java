package com.example.infoxmed_android.adapter.home.chat.holder;

import android.view.View;

import com.yf.module_data.home.ai.AiChartMessageBean;

/**
 * 空白点加载 (type 12): the item's title and content, laid out like the greeting.
 */
public class FromUserMsgeBlankSpotLoadingViewHolder extends FromUserMsgHintViewHolder {

    public FromUserMsgeBlankSpotLoadingViewHolder(View itemView) {
        super(itemView);
    }

    public static void fromMsgBlankSpotLoadingLayout(FromUserMsgeBlankSpotLoadingViewHolder holder, AiChartMessageBean message, int position) {
        fromMsgUserHintLayout(holder, message, position);
    }
}
