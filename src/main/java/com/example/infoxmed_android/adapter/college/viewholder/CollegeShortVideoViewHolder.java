/*
 * Binds a review-writing request item: the request text goes into one text view and the attached
 * literature is drawn as title rows by the shared showTitles helper. The modify link posts the
 * same list object that the item displays, so a listener receives exactly those entries.
 */
package com.example.infoxmed_android.adapter.college.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.adapter.home.chat.holder.FromUserMsgLiteratureViewHolder;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.yf.module_base.constants.eventbus.EventBusCode;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 综述写作请求 (type 13): the request text (content) and the titles of the selected literature
 * (attachment, a List of LiteratureBean.DataBean). 修改文献 posts that list as
 * REVIEW_WRITING_MODIFICATION_LITERATURE_NOTICE so that the chat screen reopens the selection.
 */
public class CollegeShortVideoViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTvContent;
    private final LinearLayout mLlLiterature;
    private final TextView mTvModify;

    public CollegeShortVideoViewHolder(View itemView) {
        super(itemView);
        mTvContent = itemView.findViewById(R.id.tv_content);
        mLlLiterature = itemView.findViewById(R.id.ll_literature);
        mTvModify = itemView.findViewById(R.id.tv_modify);
    }

    @SuppressWarnings("unchecked")
    public static void fromMsgBlankSpotLoadingLayout(CollegeShortVideoViewHolder holder, AiChartMessageBean message, int position) {
        // Unchecked cast: the attachment is taken to be the literature list; a null attachment
        // draws no rows, because showTitles skips null.
        List<LiteratureBean.DataBean> literature = (List<LiteratureBean.DataBean>) message.getAttachment();
        holder.mTvContent.setText((String) message.getContent());
        FromUserMsgLiteratureViewHolder.showTitles(holder.mLlLiterature, literature);
        // The listener is replaced on every bind and captures this bind's list, so a recycled
        // holder posts the list of its current message, not of an earlier one.
        holder.mTvModify.setOnClickListener(v -> EventBus.getDefault().post(new EventMessageBean(literature, EventBusCode.REVIEW_WRITING_MODIFICATION_LITERATURE_NOTICE)));
    }
}
