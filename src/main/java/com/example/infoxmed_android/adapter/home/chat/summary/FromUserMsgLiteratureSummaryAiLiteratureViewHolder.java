/*
 * Draws a literature item in the summary list by reusing the chat holder's showTitles, so its rows
 * look the same as in the chat list. The shared layout's question line is hidden once, when the
 * holder is built, because summary items carry no question.
 */
package com.example.infoxmed_android.adapter.home.chat.summary;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.adapter.home.chat.OnAiItemClickListener;
import com.example.infoxmed_android.adapter.home.chat.holder.FromUserMsgLiteratureViewHolder;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.example.infoxmed_android.bean.home.SummaryAiLiteratureBean;

import java.util.List;

/**
 * Literature (type 4) in the summary list: one row per title of the item's content, a List of
 * LiteratureBean.DataBean.
 */
public class FromUserMsgLiteratureSummaryAiLiteratureViewHolder extends RecyclerView.ViewHolder {
    private final LinearLayout mLlLiterature;

    public FromUserMsgLiteratureSummaryAiLiteratureViewHolder(View itemView, OnAiItemClickListener listener) {
        super(itemView);
        mLlLiterature = itemView.findViewById(R.id.ll_literature);
        // Hidden in the constructor rather than on bind; nothing here makes it visible again, so
        // it stays hidden across recycling.
        itemView.findViewById(R.id.tv_question).setVisibility(View.GONE);
    }

    @SuppressWarnings("unchecked")
    public static void fromMsgUserLiteratureLayout(FromUserMsgLiteratureSummaryAiLiteratureViewHolder holder, SummaryAiLiteratureBean bean, int position) {
        // Unchecked cast of the bean's content to the literature list; a null content clears the
        // container and adds no rows.
        FromUserMsgLiteratureViewHolder.showTitles(holder.mLlLiterature, (List<LiteratureBean.DataBean>) bean.getContent());
    }
}
