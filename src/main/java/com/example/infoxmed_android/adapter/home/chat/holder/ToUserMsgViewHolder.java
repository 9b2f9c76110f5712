/*
 * Binds the user's own text message by putting its content into a single text view.
 */
package com.example.infoxmed_android.adapter.home.chat.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.yf.module_data.home.ai.AiChartMessageBean;

/**
 * 右侧消息: the user's text (type 1).
 */
public class ToUserMsgViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTvContent;

    public ToUserMsgViewHolder(View itemView) {
        super(itemView);
        mTvContent = itemView.findViewById(R.id.tv_content);
    }

    public static void toMsgUserLayout(ToUserMsgViewHolder holder, AiChartMessageBean message, int position) {
        // Content is typed Object; this type carries a String, and any other object would throw
        // ClassCastException at this cast.
        holder.mTvContent.setText((String) message.getContent());
    }
}
