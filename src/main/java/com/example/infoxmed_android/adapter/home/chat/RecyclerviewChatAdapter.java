/*
 * Shows an AI chat conversation as a RecyclerView list of AiChartMessageBean items, choosing the
 * layout and view holder for each item from its function type. Callers append items with
 * addChatMessageList, then stream reply chunks into the newest item through notifyLastItem, which
 * joins text until a "[stop]" chunk arrives and then acts on markers in the finished text. The
 * list given to the constructor is the adapter's backing store and is changed in place, so each
 * change is followed by the matching notifyItem call to keep RecyclerView in step. One Markwon
 * renderer with Glide image loading is built once and shared by every markdown holder.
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
import com.example.infoxmed_android.adapter.college.viewholder.CollegeShortVideoViewHolder;
import com.example.infoxmed_android.adapter.home.chat.holder.FromUserMsgHintViewHolder;
import com.example.infoxmed_android.adapter.home.chat.holder.FromUserMsgLiteratureViewHolder;
import com.example.infoxmed_android.adapter.home.chat.holder.FromUserMsgPptShowViewHolder;
import com.example.infoxmed_android.adapter.home.chat.holder.FromUserMsgQuestionViewHolder;
import com.example.infoxmed_android.adapter.home.chat.holder.FromUserMsgStatisticsDayViewHolder;
import com.example.infoxmed_android.adapter.home.chat.holder.FromUserMsgViewHolder;
import com.example.infoxmed_android.adapter.home.chat.holder.FromUserMsgeBlankSpotLoadingViewHolder;
import com.example.infoxmed_android.adapter.home.chat.holder.FromUserMsgeXaminationViewHolder;
import com.example.infoxmed_android.adapter.home.chat.holder.ToUserMsgViewHolder;
import com.yf.module_base.constants.eventbus.EventBusCode;
import com.yf.module_base.manager.ai.AIChatManager;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;

import io.noties.markwon.Markwon;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.glide.GlideImagesPlugin;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecyclerviewChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = RecyclerviewChatAdapter.class.getSimpleName();
    /**
     * Backing list kept by reference from the constructor; every change made here must be paired
     * with a notify call, or RecyclerView's positions fall out of step with the data.
     */
    private List<AiChartMessageBean> chatMessageList;
    private final Context mContext;
    /**
     * Built once in the constructor and passed to every FromUserMsgViewHolder created in
     * onCreateViewHolder.
     */
    private final Markwon markDown;

    /**
     * Handed to the question and literature holders so they can report item clicks.
     */
    private OnAiItemClickListener mAiItemListener;

    public RecyclerviewChatAdapter(Context context, List<AiChartMessageBean> list,
                                   OnAiItemClickListener listener) {
        this.mContext = context;
        this.mAiItemListener = listener;
        this.chatMessageList = list;
        // Adds Glide-backed loading for markdown images; the custom GlideStore loads each image
        // from the AsyncDrawable's destination and clears the Glide target when Markwon cancels
        // the load.
        markDown = Markwon.builder(context)
                .usePlugin(GlideImagesPlugin.create(context))
                .usePlugin(GlideImagesPlugin.create(Glide.with(context)))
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
     * Appends at the end, so the new item's index is the size before adding; with 3 items the new
     * one lands at index 3, and only that row is inserted.
     */
    public void addChatMessageList(AiChartMessageBean body) {
        int oldSize = chatMessageList.size();  // 添加前的初始大小
        chatMessageList.add(body);
        notifyItemInserted(oldSize);  // 更新单项数据
    }


    /**
     * 替换最后一项数据
     *
     * @param body
     */

    public void refreshLastItem(AiChartMessageBean body) {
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
     * Merges one streamed chunk into the newest item and does nothing on an empty list. A
     * non-empty reasoning chunk is appended to the reasoning text only, leaving the content and
     * stop flag untouched. Otherwise the content chunk is appended, or a "[stop]" chunk marks the
     * item finished, and markers in the completed text are then handled.
     */
    public void notifyLastItem(AiChartMessageBean aiChartMessageBean) {
        if (this.chatMessageList.isEmpty()) {
            return;
        }
        int lastIndex = this.chatMessageList.size() - 1;
        AiChartMessageBean lastItem = this.chatMessageList.get(lastIndex);

        if (!StringUtils.isEmpty(aiChartMessageBean.getReasoningContent())) {
            // Reasoning chunks accumulate in order; "Let" followed by " me" gives "Let me".
            lastItem.setReasoningContent(lastItem.getReasoningContent() + aiChartMessageBean.getReasoningContent());
        } else {
            // Content that is not a String is treated as null, so only text is joined.
            String lastContent = (lastItem.getContent() instanceof String) ? (String) lastItem.getContent() : null;
            String newContent = (aiChartMessageBean.getContent() instanceof String) ? (String) aiChartMessageBean.getContent() : null;

            if (!"[stop]".equals(newContent)) {
                // If the item has no text yet, the chunk replaces it; otherwise the chunk is
                // appended, and a null chunk adds nothing. For example, "Hel" plus "lo" becomes
                // "Hello". Any chunk other than the stop chunk clears the stop flag.
                lastItem.setContent(StringUtils.isEmpty(lastContent) ? newContent : lastContent + StringUtils.null2Length0(newContent));
                lastItem.setStop(false);
            } else {
                lastItem.setStop(true);
            }

            // Runs only once the item is stopped and only for function ids 116 and 813; it runs
            // before the checks below, so they see text with the PPT outline already stripped.
            if (lastItem.isStop() && (lastItem.getFunctionId() == 116 || lastItem.getFunctionId() == 813)) {
                handlePptTemplate(lastItem);
            }
            // The checks below run on every content chunk but act only once the item is stopped.
            String content = (String) lastItem.getContent();
            // 检查是否包含特定文本
            if (lastItem.isStop() && content.contains("[document-review]")) {
                // 去除该文本
                content = content.replace("[document-review]", "");
                // The marker is removed and type button 1 is set; the event carries
                // REVIEW_WRITINGEDITING_CLEAR_SELECTED_LITERATURE with no payload.
                lastItem.setContent(content);
                lastItem.setTypeButton(1);
                EventBus.getDefault().post(new EventMessageBean(null, EventBusCode.REVIEW_WRITINGEDITING_CLEAR_SELECTED_LITERATURE));

            }
            // Checked after the review marker, so if the text has both "[document-review]" and
            // "@@", this fixed text and type button 2 overwrite the content and button set just
            // above.
            if (lastItem.isStop() && content.contains("@@")) {
                lastItem.setContent("正在为您打开参数，明确更多的内容。AI将为您撰写~");
                lastItem.setTypeButton(2);
            }
        }
        // Refreshes only the last row, including after a reasoning-only chunk.
        notifyItemChanged(this.chatMessageList.size() - 1);
    }

    /**
     * When the text contains "[ppt-outline]", posts the full unstripped text with
     * AI_CHAT_GET_PPT_TEMPLATE. In every case, the item's content becomes the text returned by
     * AIChatManager.removePptOutline.
     */
    private void handlePptTemplate(AiChartMessageBean lastItem) {
        String content = (String) lastItem.getContent();
        if (content.contains("[ppt-outline]")) {
            EventBus.getDefault().post(new EventMessageBean(content, EventBusCode.AI_CHAT_GET_PPT_TEMPLATE));
        }
        lastItem.setContent(AIChatManager.removePptOutline(content));
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each function type gets its own layout and holder, except types 4, 5 and 8, which share
        // the literature layout and holder.
        RecyclerView.ViewHolder viewHolder = null;

        View view;

        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_msgfrom_list_item, parent, false);
                // This is the only holder that receives the shared Markwon renderer.
                viewHolder = new FromUserMsgViewHolder(view, markDown);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_msgto_list_item, parent, false);
                viewHolder = new ToUserMsgViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_msgfrom_hint_item, parent, false);
                viewHolder = new FromUserMsgHintViewHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_msgfrom_question_item, parent, false);
                viewHolder = new FromUserMsgQuestionViewHolder(view, mAiItemListener);
                break;

            case 4:
            case 5:
            case 8:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_msgfrom_literaturec_item, parent, false);
                viewHolder = new FromUserMsgLiteratureViewHolder(view, mAiItemListener);
                break;
            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_msgfrom_ppt_show, parent, false);
                viewHolder = new FromUserMsgPptShowViewHolder(view);
                break;
            case 10:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_msgfrom_statistics_day, parent, false);
                viewHolder = new FromUserMsgStatisticsDayViewHolder(view);
                break;
            case 11:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_msgfrom_examination, parent, false);
                viewHolder = new FromUserMsgeXaminationViewHolder(view);
                break;
            case 12:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_msgfrom_blank_spot_loading, parent, false);
                viewHolder = new FromUserMsgeBlankSpotLoadingViewHolder(view);
                break;
            case 13:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_msgfrom_review_writing, parent, false);
                viewHolder = new CollegeShortVideoViewHolder(view);
                break;

        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each case casts the holder to the class onCreateViewHolder builds for the same type, so
        // the two switches must list the same types.
        AiChartMessageBean bean = chatMessageList.get(position);
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 0:
                // Passes the content of the item just before this one along with this item.
                FromUserMsgViewHolder.fromMsgUserLayout((FromUserMsgViewHolder) holder, bean, (String) chatMessageList.get(position - 1).getContent(), position);
                break;
            case 1:
                ToUserMsgViewHolder.toMsgUserLayout((ToUserMsgViewHolder) holder, bean, position);
                break;
            case 2:
                FromUserMsgHintViewHolder.fromMsgUserHintLayout((FromUserMsgHintViewHolder) holder, bean, position);
                break;
            case 3:
                FromUserMsgQuestionViewHolder.fromMsgUserQuestionLayout((FromUserMsgQuestionViewHolder) holder, bean, position);
                break;
            case 4:
            case 5:
            case 8:
                // The question is the content of the item before this one; at position 0 there is none.
                FromUserMsgLiteratureViewHolder.fromMsgUserLiteratureLayout((FromUserMsgLiteratureViewHolder) holder, bean, position > 0 ? (String) chatMessageList.get(position - 1).getContent() : null, position);
                break;
            case 9:
                FromUserMsgPptShowViewHolder.fromMsgUserPptShowLayout((FromUserMsgPptShowViewHolder) holder, bean, position);
                break;
            case 10:
                FromUserMsgStatisticsDayViewHolder.FromUserMsgStatisticsDayViewHolder((FromUserMsgStatisticsDayViewHolder) holder, bean, position);
                break;
            case 11:
                FromUserMsgeXaminationViewHolder.FromUserMsgeXaminationViewHolder((FromUserMsgeXaminationViewHolder) holder, bean, position);
                break;
            case 12:
                FromUserMsgeBlankSpotLoadingViewHolder.fromMsgBlankSpotLoadingLayout((FromUserMsgeBlankSpotLoadingViewHolder) holder, bean, position);
                break;
            case 13:
                CollegeShortVideoViewHolder.fromMsgBlankSpotLoadingLayout((CollegeShortVideoViewHolder) holder, bean, position);
                break;
        }
    }

    /**
     * Each item's function type is used directly as the view type, so it must be one of the values
     * both switches handle.
     */
    @Override
    public int getItemViewType(int position) {

        return chatMessageList.get(position).getFunctionType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return chatMessageList != null ? chatMessageList.size() : 0;
    }
}
