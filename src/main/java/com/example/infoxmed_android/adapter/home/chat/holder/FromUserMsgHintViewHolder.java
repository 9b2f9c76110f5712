/*
 * Fills a greeting-style chat item from a message: an optional head image through GlideUtils, then
 * the title and content text. Several subclasses bind through this same static method, so a change
 * here changes their items too.
 */
package com.example.infoxmed_android.adapter.home.chat.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.util.GlideUtils;
import com.yf.module_data.home.ai.AiChartMessageBean;

/**
 * 问候语 (type 2): head image, title and the greeting text. Types 9 to 12 show their title and
 * content the same way.
 */
public class FromUserMsgHintViewHolder extends RecyclerView.ViewHolder {
    private final ImageView mImageHead;
    private final TextView mTvTitle;
    private final TextView mTvContent;

    public FromUserMsgHintViewHolder(View itemView) {
        super(itemView);
        mImageHead = itemView.findViewById(R.id.imageHead);
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mTvContent = itemView.findViewById(R.id.tv_content);
    }

    public static void fromMsgUserHintLayout(FromUserMsgHintViewHolder holder, AiChartMessageBean message, int position) {
        // StringUtils.isEmpty covers both null and "", so in either case no load is started and
        // the image view is left unchanged.
        if (!StringUtils.isEmpty(message.getHeadUrl())) {
            GlideUtils.loadImage(holder.itemView.getContext(), message.getHeadUrl(), holder.mImageHead);
        }
        holder.mTvTitle.setText(message.getTitle());
        // Content is typed Object in the message and is cast to String here; a null content shows
        // as empty text.
        holder.mTvContent.setText((String) message.getContent());
    }
}
