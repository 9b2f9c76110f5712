/*
 * Binds the user's text in the summary list by putting the bean's content, cast to String, into
 * one text view.
 */
package com.example.infoxmed_android.adapter.home.chat.summary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.home.SummaryAiLiteratureBean;

/**
 * The user's text (type 1) in the summary list.
 */
public class ToUserMsgSummaryAiLiteratureViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTvContent;

    public ToUserMsgSummaryAiLiteratureViewHolder(View itemView) {
        super(itemView);
        mTvContent = itemView.findViewById(R.id.tv_content);
    }

    public static void toMsgUserLayout(ToUserMsgSummaryAiLiteratureViewHolder holder, SummaryAiLiteratureBean bean, int position) {
        // A null content shows as empty text; content that is not a String throws
        // ClassCastException at this cast.
        holder.mTvContent.setText((String) bean.getContent());
    }
}
