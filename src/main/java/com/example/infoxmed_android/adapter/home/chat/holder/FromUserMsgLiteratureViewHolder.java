package com.example.infoxmed_android.adapter.home.chat.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.adapter.home.chat.OnAiItemClickListener;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.yf.module_data.home.ai.AiChartMessageBean;

import java.util.List;

/**
 * 文献列表 (types 4, 5 and 8): the question the item answers, and one row per title of the
 * literature in the item's attachment (a List of LiteratureBean.DataBean).
 */
public class FromUserMsgLiteratureViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTvQuestion;
    private final LinearLayout mLlLiterature;

    public FromUserMsgLiteratureViewHolder(View itemView, OnAiItemClickListener listener) {
        super(itemView);
        mTvQuestion = itemView.findViewById(R.id.tv_question);
        mLlLiterature = itemView.findViewById(R.id.ll_literature);
    }

    @SuppressWarnings("unchecked")
    public static void fromMsgUserLiteratureLayout(FromUserMsgLiteratureViewHolder holder, AiChartMessageBean message, String question, int position) {
        holder.mTvQuestion.setText(question);
        showTitles(holder.mLlLiterature, (List<LiteratureBean.DataBean>) message.getAttachment());
    }

    /**
     * Replaces the rows of the container with one row per title (none for a null list).
     */
    public static void showTitles(LinearLayout container, List<LiteratureBean.DataBean> literature) {
        container.removeAllViews();
        if (literature != null) {
            for (LiteratureBean.DataBean bean : literature) {
                addRow(container, bean.getTitle());
            }
        }
    }

    /**
     * Adds a text row (item_msgfrom_text_row) to the container and returns it.
     */
    public static TextView addRow(LinearLayout container, String text) {
        TextView row = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_msgfrom_text_row, container, false);
        row.setText(text);
        container.addView(row);
        return row;
    }
}
