package com.example.infoxmed_android.adapter.home.chat.holder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.adapter.home.chat.OnAiItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yf.module_data.home.ai.AiChartMessageBean;

/**
 * 问题示例 (type 3). The item's content is the prompt-examples answer as it came from the server
 * ({"code":0,"msg":"success","data":["…","…"]}); each example is a row that sends itself when
 * tapped, and 换一换 asks for other examples.
 */
public class FromUserMsgQuestionViewHolder extends RecyclerView.ViewHolder {
    private final LinearLayout mLlQuestion;
    private final OnAiItemClickListener mListener;

    public FromUserMsgQuestionViewHolder(View itemView, OnAiItemClickListener listener) {
        super(itemView);
        mListener = listener;
        mLlQuestion = itemView.findViewById(R.id.ll_question);
        itemView.findViewById(R.id.tv_refresh).setOnClickListener(v -> mListener.onTemplateRefresh());
    }

    public static void fromMsgUserQuestionLayout(FromUserMsgQuestionViewHolder holder, AiChartMessageBean message, int position) {
        holder.mLlQuestion.removeAllViews();
        JsonObject answer = new Gson().fromJson((String) message.getContent(), JsonObject.class);
        for (JsonElement example : answer.getAsJsonArray("data")) {
            String question = example.getAsString();
            FromUserMsgLiteratureViewHolder.addRow(holder.mLlQuestion, question)
                    .setOnClickListener(v -> holder.mListener.onItemQuestionClick(question));
        }
    }
}
