/*
 * Shows a transcript in a RecyclerView with one text view per line, styled by the line's speaker
 * flag. The adapter keeps the caller's list by reference and reads it on each bind and count. New
 * lines therefore appear once the caller notifies the adapter.
 */
package com.example.infoxmed_android.adapter.home.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.bean.home.ai.AiCallPhoneBean;

import java.util.List;

/**
 * The AI call's transcript: AI lines on the left in white, the user's lines on the right in blue.
 */
public class AiCallPhoneAdapter extends RecyclerView.Adapter<AiCallPhoneAdapter.ViewHolder> {
    private final Context mContext;
    private final List<AiCallPhoneBean> mList;

    public AiCallPhoneAdapter(Context context, List<AiCallPhoneBean> list) {
        mContext = context;
        mList = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the item the RecyclerView's layout params
        // without adding it to the parent; RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ai_call_phone, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AiCallPhoneBean bean = mList.get(position);
        holder.mTvContent.setText(bean.getText());
        // Gravity, background and text colour are all set in both branches because holders are
        // recycled between AI and user lines; skipping one would carry the previous line's look
        // over.
        holder.mTvContent.setGravity(bean.isAi() ? Gravity.START : Gravity.END);
        holder.mTvContent.setBackgroundResource(bean.isAi() ? R.color.color_FFFFFF : R.color.color_2F6BFF);
        holder.mTvContent.setTextColor(mContext.getColor(bean.isAi() ? R.color.color_333333 : R.color.color_FFFFFF));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mTvContent;

        ViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view is itself the TextView, so the holder casts itemView
            // instead of looking up a child id.
            mTvContent = (TextView) itemView;
        }
    }
}
