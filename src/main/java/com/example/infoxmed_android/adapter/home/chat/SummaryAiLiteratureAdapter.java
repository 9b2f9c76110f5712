/*
 * Shows the AI literature-summary conversation as a RecyclerView list of SummaryAiLiteratureBean
 * items, with function types 0, 1 and 4 each mapped to a layout and view holder. Callers append
 * items, replace or remove the last one, and stream reply chunks into the newest item through
 * notifyLastItem, which joins text until a "[stop]" chunk sets the stop flag. The constructor's
 * list is the backing store; it is changed in place, with a matching notify call after each
 * change. A single Markwon renderer with Glide image loading is built once and given to the type-0
 * holder.
 */
package com.example.infoxmed_android.adapter.home.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.adapter.home.chat.summary.FromUserMsgLiteratureSummaryAiLiteratureViewHolder;
import com.example.infoxmed_android.adapter.home.chat.summary.FromUserMsgSummaryAiLiteratureViewHolder;
import com.example.infoxmed_android.adapter.home.chat.summary.ToUserMsgSummaryAiLiteratureViewHolder;
import com.example.infoxmed_android.bean.home.SummaryAiLiteratureBean;

import io.noties.markwon.Markwon;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.glide.GlideImagesPlugin;

import java.util.List;

public class SummaryAiLiteratureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = SummaryAiLiteratureAdapter.class.getSimpleName();
    /**
     * Backing list kept by reference from the constructor and changed in place by the methods
     * below.
     */
    private List<SummaryAiLiteratureBean> chatMessageList;
    private Context mContext;

    private OnAiItemClickListener mAiItemListener;
    private Markwon markDown;

    public SummaryAiLiteratureAdapter(Context context, List<SummaryAiLiteratureBean> list,
                                      OnAiItemClickListener listener) {
        this.mContext = context;
        this.mAiItemListener = listener;
        this.chatMessageList = list;
        // Markdown images load through Glide from each AsyncDrawable's destination, and a
        // cancelled load clears its Glide target.
        markDown = Markwon.builder(context)
                .usePlugin(GlideImagesPlugin.create(mContext))
                .usePlugin(GlideImagesPlugin.create(Glide.with(mContext)))
                .usePlugin(GlideImagesPlugin.create(new GlideImagesPlugin.GlideStore() {
                    @Override
                    public void cancel(@NonNull Target<?> target) {
                        Glide.with(mContext).clear(target);
                    }

                    @NonNull
                    @Override
                    public RequestBuilder<Drawable> load(@NonNull AsyncDrawable drawable) {
                        return Glide.with(mContext)
                                .load(drawable.getDestination());
                    }
                }))
                .build();
    }


    /**
     * The new item goes at the old size, so with 5 items it lands at index 5.
     */
    public void addChatMessageList(SummaryAiLiteratureBean body) {
        int oldSize = chatMessageList.size();  // 添加前的初始大小
        chatMessageList.add(body);
        notifyItemInserted(oldSize);  // 更新单项数据
    }


    /**
     * 替换最后一项数据
     *
     * @param body
     */

    public void refreshLastItem(SummaryAiLiteratureBean body) {
        // Needs at least one item; on an empty list the index is -1 and set throws.
        int oldSize = this.chatMessageList.size() - 1; // 最后一项的位置
        this.chatMessageList.set(oldSize, body);  // 更新原始列表中的数据项
        notifyItemChanged(oldSize);  // 通知 RecyclerView 更新数据项
    }


    /**
     * Does nothing when the list is empty.
     */
    public void removeLastItem() {
        int lastIndex = this.chatMessageList.size() - 1;
        if (lastIndex >= 0) {
            this.chatMessageList.remove(lastIndex);
            notifyItemRemoved(lastIndex);
        }
    }

    /**
     * Merges one streamed chunk into the newest item and does nothing when the list is empty; this
     * adapter handles no reasoning text or markers.
     */
    public void notifyLastItem(SummaryAiLiteratureBean aiChartMessageBean) {
        if (this.chatMessageList.isEmpty()) {
            return;
        }
        int lastIndex = this.chatMessageList.size() - 1;
        SummaryAiLiteratureBean lastItem = this.chatMessageList.get(lastIndex);

        // Content that is not a String counts as null.
        String lastContent = (lastItem.getContent() instanceof String) ? (String) lastItem.getContent() : null;
        String newContent = (aiChartMessageBean.getContent() instanceof String) ? (String) aiChartMessageBean.getContent() : null;

        if (!"[stop]".equals(newContent)) {
            // Empty existing text is replaced by the chunk; otherwise the chunk is appended, with
            // null read as empty, so "ab" then "c" gives "abc". The "[stop]" chunk itself never
            // enters the text and only sets the stop flag.
            lastItem.setContent(StringUtils.isEmpty(lastContent) ? newContent : lastContent + StringUtils.null2Length0(newContent));
            lastItem.setStop(false);
        } else {
            lastItem.setStop(true);
        }
        notifyItemChanged(this.chatMessageList.size() - 1);  // 更新单项数据
    }

    // 获取当前列表中的最后一项
    public SummaryAiLiteratureBean getLastItem() {
        if (this.chatMessageList.isEmpty()) {
            return null;  // 列表为空时返回 null
        }
        int lastIndex = this.chatMessageList.size() - 1;
        return this.chatMessageList.get(lastIndex);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only types 0, 1 and 4 are handled, matching the three cases in onBindViewHolder.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_msgfrom_list_item, parent, false);
                // The type-0 holder is the only one given the Markwon renderer.
                viewHolder = new FromUserMsgSummaryAiLiteratureViewHolder(view, markDown);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_msgto_list_item, parent, false);
                viewHolder = new ToUserMsgSummaryAiLiteratureViewHolder(view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_msgfrom_literaturec_item, parent, false);
                viewHolder = new FromUserMsgLiteratureSummaryAiLiteratureViewHolder(view, mAiItemListener);
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each holder cast relies on onCreateViewHolder having built that class for the same type.
        SummaryAiLiteratureBean bean = chatMessageList.get(position);
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 0:
                FromUserMsgSummaryAiLiteratureViewHolder.fromMsgUserLayout((FromUserMsgSummaryAiLiteratureViewHolder) holder, bean, position);
                break;
            case 1:
                ToUserMsgSummaryAiLiteratureViewHolder.toMsgUserLayout((ToUserMsgSummaryAiLiteratureViewHolder) holder, bean, position);
                break;
            case 4:
                FromUserMsgLiteratureSummaryAiLiteratureViewHolder.fromMsgUserLiteratureLayout((FromUserMsgLiteratureSummaryAiLiteratureViewHolder) holder, bean, position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The item's function type is used directly as the view type.
        return chatMessageList.get(position).getFunctionType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return chatMessageList != null ? chatMessageList.size() : 0;
    }
}
