/*
 * Switches an AI answer item between a loading state and a rendered state by its content. A
 * non-empty String is rendered as markdown through the shared Markwon instance, and the animation
 * is paused and hidden. Anything else clears the text and loops the animation. Rebinding the item
 * once its content is set moves it from the loading state to the rendered one.
 */
package com.example.infoxmed_android.adapter.home.chat.summary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.blankj.utilcode.util.StringUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.home.SummaryAiLiteratureBean;

import io.noties.markwon.Markwon;

/**
 * The AI's answer (type 0) in the summary list: the loading animation until content arrives, then
 * the content rendered as markdown.
 */
public class FromUserMsgSummaryAiLiteratureViewHolder extends RecyclerView.ViewHolder {
    private final Markwon mMarkDown;
    private final TextView mTvContent;
    private final LottieAnimationView lottieAnimationView;

    public FromUserMsgSummaryAiLiteratureViewHolder(View itemView, Markwon markDown) {
        super(itemView);
        mMarkDown = markDown;
        mTvContent = itemView.findViewById(R.id.tv_content);
        lottieAnimationView = itemView.findViewById(R.id.lottieAnimationView);
    }

    public static void fromMsgUserLayout(FromUserMsgSummaryAiLiteratureViewHolder holder, SummaryAiLiteratureBean bean, int position) {
        // The instanceof check guards the cast, so null or non-String content goes to the loading
        // branch instead of throwing.
        if (bean.getContent() instanceof String && !StringUtils.isEmpty((String) bean.getContent())) {
            holder.mMarkDown.setMarkdown(holder.mTvContent, (String) bean.getContent());
            holder.lottieAnimationView.pauseAnimation();
            holder.lottieAnimationView.setVisibility(View.GONE);
        } else {
            // The text is cleared so that a recycled holder does not show an earlier answer under
            // the animation.
            holder.mTvContent.setText("");
            // INFINITE keeps the animation looping until a later bind with content pauses and
            // hides it.
            holder.lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            holder.lottieAnimationView.playAnimation();
            holder.lottieAnimationView.setVisibility(View.VISIBLE);
        }
    }
}
