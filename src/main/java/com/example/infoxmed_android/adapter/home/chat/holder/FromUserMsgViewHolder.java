/*
 * Binds one AI reply bubble in the chat list: a streaming reasoning panel while the model thinks,
 * then the answer with copy, replace, edit and save actions, or a looping animation while the
 * answer text is still empty. The static fromMsgUserLayout runs on every bind and picks one of
 * these states from the message, so it can run many times for the same message as text streams in.
 * One static Handler, Runnable and counter time the thinking phase across all holders: the first
 * reasoning bind starts the count, and the first bind of a non-empty answer stores the seconds on
 * the message and resets it. Edit and save build their request through extractContentInParentheses
 * and extractKeyValues and upload text passed through removeMarkdown, while other screens are
 * reached through EventBus posts and an activity launch.
 */
package com.example.infoxmed_android.adapter.home.chat.holder;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.infoxmed_android.R;
import com.example.infoxmed_android.activity.home.LiteratureWritingCanvasActivity;
import com.example.infoxmed_android.bean.home.SaveReviewWritingDocumentsBean;
import com.example.infoxmed_android.callback.NetworkCallback;
import com.example.infoxmed_android.net.OkHttpUtil;
import com.example.infoxmed_android.util.GlideUtils;
import com.example.infoxmed_android.util.IntentUtils;
import com.example.infoxmed_android.util.shape.ShapeUtils;
import com.example.infoxmed_android.weight.view.ReviewWritingParameterPopupWindow;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.yf.module_base.constants.eventbus.EventBusCode;
import com.yf.module_data.event.EventMessageBean;
import com.yf.module_data.home.ai.AiChartMessageBean;

import dev.utils.app.AppUtils;

import io.noties.markwon.Markwon;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 左侧消息
 */
public class FromUserMsgViewHolder extends RecyclerView.ViewHolder {
    /**
     * Shared by every holder and by the static bind method; each new holder overwrites it with the
     * instance it was given, so all holders render with the last one passed in.
     */
    static Markwon markDown;
    private final ImageView mImageHead;
    private final TextView mTvTitle;
    private final TextView mTvContent;
    private final LottieAnimationView lottieAnimationView;
    private final LinearLayout mLinearlayout;
    private final TextView mTvSubstitution;
    private final TextView mTvCopy;
    private final TextView mTvSavingDocuments;
    private final TextView mTvEditing;
    private final LinearLayout mLinearlayoutCopy;
    private final LinearLayout mThinkLinearlayout;
    private final TextView mTvThinkingTime;
    private final ImageView mIvExpand;
    private final TextView mTvThinkContent;
    private final View mLeftLine;
    private final LinearLayout mThinkContentLinearlayout;
    /**
     * Thinking timer shared by all holders, not one per message. The Handler uses the looper of
     * the thread that loads this class; runnable is non-null exactly while a count is running, and
     * time holds the ticks counted since it started.
     */
    private static Handler handler = new Handler();
    private static Runnable runnable;
    private static int time = 0;

    public FromUserMsgViewHolder(View itemView, Markwon markDown) {
        super(itemView);
        FromUserMsgViewHolder.markDown = markDown;
        mImageHead = itemView.findViewById(R.id.imageHead);
        mTvTitle = itemView.findViewById(R.id.tv_title);
        mTvContent = itemView.findViewById(R.id.tv_content);
        lottieAnimationView = itemView.findViewById(R.id.lottieAnimationView);
        mLinearlayout = itemView.findViewById(R.id.linearlayout);
        mTvSubstitution = itemView.findViewById(R.id.tv_substitution);
        mTvCopy = itemView.findViewById(R.id.tv_copy);
        mTvSavingDocuments = itemView.findViewById(R.id.tv_saving_documents);
        mTvEditing = itemView.findViewById(R.id.tv_editing);
        mLinearlayoutCopy = itemView.findViewById(R.id.linearlayoutCopy);
        mThinkLinearlayout = itemView.findViewById(R.id.thinkLinearlayout);
        mTvThinkingTime = itemView.findViewById(R.id.tv_thinking_time);
        mIvExpand = itemView.findViewById(R.id.iv_expand);
        mTvThinkContent = itemView.findViewById(R.id.tv_think_content);
        mLeftLine = itemView.findViewById(R.id.leftLine);
        mThinkContentLinearlayout = itemView.findViewById(R.id.thinkContentLinearlayout);

        // Both the answer bubble and the thinking bubble get the same white rounded shape from the
        // same radius and color values, built once per holder rather than on each bind.
        mLinearlayout.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(14f), ConvertUtils.dp2px(14f),
                ConvertUtils.dp2px(4f), ConvertUtils.dp2px(14f),
                itemView.getContext().getColor(R.color.color_FFFFFF),
                itemView.getContext().getColor(R.color.color_FFFFFF), 0));
        mThinkLinearlayout.setBackground(ShapeUtils.createRoundRect(ConvertUtils.dp2px(14f), ConvertUtils.dp2px(14f),
                ConvertUtils.dp2px(4f), ConvertUtils.dp2px(14f),
                itemView.getContext().getColor(R.color.color_FFFFFF),
                itemView.getContext().getColor(R.color.color_FFFFFF), 0));
    }

    /**
     * Chooses the state from the message: reasoning text without a closing </think> tag means
     * thinking is still streaming; otherwise a non-empty String content shows the answer, and an
     * empty String shows the waiting animation. If content is not a String and thinking has ended,
     * only the avatar, title and cleared text are set. position only tags the parameter event, and
     * param is only read when edit or save is tapped.
     */
    public static void fromMsgUserLayout(FromUserMsgViewHolder holder, AiChartMessageBean message, String param, int position) {
        if (!StringUtils.isEmpty(message.getHeadUrl())) {
            GlideUtils.loadImage(holder.itemView.getContext(), message.getHeadUrl(), holder.mImageHead);
        }
        // Clears text a recycled holder may still show from an earlier message before any branch
        // sets new content.
        markDown.setMarkdown(holder.mTvContent, "");
        holder.mTvTitle.setText(message.getTitle());
        if (!StringUtils.isEmpty(message.getReasoningContent()) && !message.getReasoningContent().contains("</think>")) {
            // Starts the timer only when none runs yet, so repeated binds during streaming, on
            // this holder or another, do not post extra runnables.
            if (runnable == null) {
                // Counts by reposting itself every 1000 ms after a first tick at 1 ms. If the
                // answer arrives 12.4 s after the start, ticks have run at 1 ms, 1001 ms, and so
                // on up to 12001 ms, so 13 is stored.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        time++;
                        handler.postDelayed(this, 1000L);
                    }
                };
                handler.postDelayed(runnable, 1L);
            }
            holder.mThinkLinearlayout.setVisibility(View.VISIBLE);
            if (holder.mLinearlayout.getVisibility() != View.GONE) {
                holder.mLinearlayout.setVisibility(View.GONE);
            }
            holder.mTvThinkingTime.setText("深度思考中…");
            // Strips only the opening tag; the closing tag cannot be present in this branch.
            holder.mTvThinkContent.setText(message.getReasoningContent().replace("<think>", ""));
            // 按 mTvThinkContent 的高度调整 leftLine
            holder.mTvThinkContent.post(new Runnable() {
                @Override
                public void run() {
                    // Posting runs this after the pending layout pass, so the height reflects the
                    // new reasoning text. For a 300 px text at a density of 2, 25dp is 50 px and
                    // the line gets 250 px.
                    int height = holder.mTvThinkContent.getHeight();
                    // 设置 leftLine 的高度为 mTvThinkContent 的高度减去 25dp
                    ViewGroup.LayoutParams layoutParams = holder.mLeftLine.getLayoutParams();
                    layoutParams.height = height - ConvertUtils.dp2px(25.0f);
                    holder.mLeftLine.requestLayout();
                }
            });
            // 点击展开/收起思考内容
            holder.mIvExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow ends at rotation 0 when expanded and 180 when collapsed; the
                    // collapse animation starts from 90, so the arrow snaps to 90 before turning.
                    if (holder.mThinkContentLinearlayout.getVisibility() == View.GONE) {
                        // 显示容器
                        holder.mThinkContentLinearlayout.setVisibility(View.VISIBLE);
                        holder.mIvExpand.setRotation(0); // 重置旋转角度
                        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(holder.mIvExpand, "rotation", 180, 0);
                        rotationAnim.setDuration(250);
                        rotationAnim.setInterpolator(new LinearInterpolator());
                        rotationAnim.start();
                    } else if (holder.mThinkContentLinearlayout.getVisibility() == View.VISIBLE) {
                        // 隐藏容器
                        holder.mThinkContentLinearlayout.setVisibility(View.GONE);
                        holder.mIvExpand.setRotation(0); // 重置旋转角度
                        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(holder.mIvExpand, "rotation", 90, 180);
                        rotationAnim.setDuration(250);
                        rotationAnim.setInterpolator(new LinearInterpolator());
                        rotationAnim.start();
                    }
                }
            });
        } else {
            if (message.getContent() instanceof String && !StringUtils.isEmpty((String) message.getContent())) {
                // The answer's first bind takes the thinking time and stops the timer. The message
                // keeps that time, so later binds, on any holder, show the same value.
                if (message.getThinkingTime() == null) {
                    // A message that had no reasoning phase stores 0, since time is 0 whenever no
                    // count is running.
                    message.setThinkingTime(time);
                    handler.removeCallbacks(runnable);
                    runnable = null;
                    time = 0;
                }
                holder.mTvThinkingTime.setText("已深度思考，用时：" + message.getThinkingTime() + "s");
                holder.mLinearlayout.setVisibility(View.VISIBLE);
                markDown.setMarkdown(holder.mTvContent, (String) message.getContent());
                // Stops and hides the waiting animation on the first bind that carries answer
                // text; later binds skip this.
                if (holder.lottieAnimationView.getVisibility() != View.GONE) {
                    holder.lottieAnimationView.setVisibility(View.GONE);
                    holder.lottieAnimationView.pauseAnimation();
                }
                // The copy row appears only when isStop() is true; the type 2 branch hides it
                // again below.
                holder.mLinearlayoutCopy.setVisibility(message.isStop() ? View.VISIBLE : View.GONE);
                // typeButton 1 shows edit and save, 2 turns the text into plain text with a
                // settings icon, and any other value hides edit and save.
                if (message.getTypeButton() == 1) {
                    holder.mTvEditing.setVisibility(View.VISIBLE);
                    holder.mTvSavingDocuments.setVisibility(View.VISIBLE);
                } else if (message.getTypeButton() == 2) {
                    // Plain text here replaces the Markdown rendered just above. Three spaces are
                    // appended and both spans cover only the last one: for "abc" the text is "abc
                    // " and the spans cover index 5, so the icon sits two spaces after the
                    // content.
                    SpannableStringBuilder spannableString = new SpannableStringBuilder((String) message.getContent() + "   ");  // 末尾追加空格，用于放置设置参数图标
                    spannableString.setSpan(new ImageSpan(holder.itemView.getContext(), R.mipmap.icon_review_writing_setting_parameters), ((String) message.getContent()).length() + 2, ((String) message.getContent()).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The same one-character range is clickable, so tapping the icon opens the
                    // parameter popup.
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            // The popup is not closed by dragging or by Back.
                            XPopup.Builder builder = new XPopup.Builder(widget.getContext())
                                    .isViewMode(true)
                                    .enableDrag(false)
                                    .dismissOnBackPressed(false);
                            ReviewWritingParameterPopupWindow reviewWritingParameterPopupWindow = (ReviewWritingParameterPopupWindow) builder.asCustom(new ReviewWritingParameterPopupWindow(widget.getContext()))
                                    .show();
                            reviewWritingParameterPopupWindow.setDetermineParametersListener(new ReviewWritingParameterPopupWindow.onDetermineParametersListener() {
                                @Override
                                public void onGetParametersListener(String parameters) {
                                    // The event carries the chosen parameters and the adapter
                                    // position captured at this bind, so subscribers can match
                                    // them to this list item.
                                    EventMessageBean eventMessageBean = new EventMessageBean(parameters, EventBusCode.REVIEW_WRITINGEDITING_PARAMETER);
                                    eventMessageBean.setMessages(position);
                                    EventBus.getDefault().post(eventMessageBean);
                                }
                            });
                        }
                    }, ((String) message.getContent()).length() + 2, ((String) message.getContent()).length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.mTvContent.setText(spannableString);
                    // Without LinkMovementMethod the TextView does not deliver taps to the
                    // ClickableSpan.
                    holder.mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.mLinearlayoutCopy.setVisibility(View.GONE);
                } else {
                    holder.mTvEditing.setVisibility(View.GONE);
                    holder.mTvSavingDocuments.setVisibility(View.GONE);
                }

                // 编辑文档
                holder.mTvEditing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the writing-language and length entries inside the first ASCII
                        // parentheses of param survive; "x(写作语言：英文；篇幅长度：短)" gives a map of "写作语言："
                        // to 英文 and "篇幅长度：" to 短, sent as JSON.
                        Map<String, String> map = extractKeyValues(extractContentInParentheses(param));
                        Gson gson = new Gson();
                        // 将 Map 转为 JSON 字符串
                        String json = gson.toJson(map);
                        // An attachment of the saved-document type means this answer was saved
                        // before, so its id is reused instead of saving again.
                        if (message.getAttachment() instanceof SaveReviewWritingDocumentsBean) {
                            Bundle bundle = new Bundle();
                            bundle.putString("content", String.valueOf(message.getContent()));
                            bundle.putString("param", json);
                            bundle.putInt(LiteratureWritingCanvasActivity.TYPE,1);
                            SaveReviewWritingDocumentsBean reviewWritingDocumentsBean = (SaveReviewWritingDocumentsBean) message.getAttachment();
                            bundle.putInt(LiteratureWritingCanvasActivity.ID,reviewWritingDocumentsBean.getData());
                            IntentUtils.getIntents().Intent(holder.itemView.getContext(), LiteratureWritingCanvasActivity.class,bundle);
                        } else {
                            // 保存文档
                            OkHttpUtil.saveDocuments(removeMarkdown((String) message.getContent()), json, new NetworkCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    // Storing the result on the message makes later edit or save
                                    // taps take the already-saved path, even after the holder is
                                    // rebound.
                                    message.setAttachment(data);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("content", String.valueOf(message.getContent()));
                                    bundle.putString("param", json);
                                    bundle.putInt(LiteratureWritingCanvasActivity.TYPE,1);
                                    SaveReviewWritingDocumentsBean reviewWritingDocumentsBean = (SaveReviewWritingDocumentsBean) message.getAttachment();
                                    bundle.putInt(LiteratureWritingCanvasActivity.ID,reviewWritingDocumentsBean.getData());
                                    IntentUtils.getIntents().Intent(holder.itemView.getContext(), LiteratureWritingCanvasActivity.class,bundle);
                                }

                                @Override
                                public void onError(Exception e) {
                                    ToastUtils.showShort("保存文档失败");
                                }
                            });
                        }
                    }
                });

                // 保存文档
                holder.mTvSavingDocuments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> map = extractKeyValues(extractContentInParentheses(param));
                        Gson gson = new Gson();
                        // 将 Map 转为 JSON 字符串
                        String json = gson.toJson(map);
                        LogUtils.d("保存文档", json);
                        // Same saved check as edit, so a second tap only shows the toast and sends
                        // nothing.
                        if (message.getAttachment() instanceof SaveReviewWritingDocumentsBean) {
                            ToastUtils.showShort("已保存文档，在文档记录中查看");
                        } else {
                            OkHttpUtil.saveDocuments(removeMarkdown((String) message.getContent()), json, new NetworkCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    message.setAttachment(data);
                                    ToastUtils.showShort("已保存文档，在文档记录中查看");
                                }

                                @Override
                                public void onError(Exception e) {
                                    ToastUtils.showShort("保存文档失败");
                                }
                            });
                        }
                    }
                });

                // The replace action is offered only for function id 211.
                holder.mTvSubstitution.setVisibility(message.getFunctionId() == 211 ? View.VISIBLE : View.GONE);
                holder.mTvSubstitution.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (message.getContent() instanceof String) {
                            String content = (String) message.getContent();
                            if (!StringUtils.isEmpty(content)) {
                                // Sends the stripped text over EventBus; the replacement itself
                                // happens in a subscriber to AI_CHART_TOUCH_REPLACEMENT.
                                EventBus.getDefault().post(new EventMessageBean(removeMarkdown(content), EventBusCode.AI_CHART_TOUCH_REPLACEMENT));
                            }
                        }
                    }
                });
                holder.mTvCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the Markdown-stripped text, so the clipboard gets no #, *, _ or
                        // backtick characters.
                        ClipboardManager clip = (ClipboardManager) AppUtils.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (message.getContent() instanceof String) {
                            String content = (String) message.getContent();
                            if (!StringUtils.isEmpty(content)) {
                                clip.setPrimaryClip(ClipData.newPlainText("label", removeMarkdown(content)));
                                com.hjq.toast.ToastUtils.show("复制成功");
                            }
                        }
                    }
                });
            } else {
                if (message.getContent() instanceof String) {
                    // Reached only for an empty String; the loop runs at 1.5x speed until an
                    // answer bind hides and pauses it.
                    holder.mTvContent.setText((String) message.getContent());
                    holder.lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
                    holder.lottieAnimationView.setSpeed(1.5f);
                    holder.lottieAnimationView.playAnimation();
                    holder.lottieAnimationView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * 去除markdown标签
     */
    public static String removeMarkdown(String markdownText) {
        // 去除标题符号 (#)
        markdownText = markdownText.replaceAll("#+", "");
        // Removes runs of one or two * or _ anywhere, so emphasis markers go but so do underscores
        // inside words; longer runs such as *** are removed by several matches.
        markdownText = markdownText.replaceAll("[*_]{1,2}", "");
        markdownText = markdownText.replaceAll("\\[([^\\]]+)\\]\\(([^\\)]+)\\)", "$1");
        // Drops fenced code blocks with their contents; the lazy match ends each block at the next
        // fence, so "a ```x``` b ```y``` c" becomes "a  b  c". It must run before the next line,
        // which would otherwise strip the fences and keep the code.
        markdownText = markdownText.replaceAll("```[\\s\\S]*?```", "");
        markdownText = markdownText.replaceAll("`+", "");
        // Trims whitespace left at the ends: "## **Hi**" becomes " **Hi**", then " Hi", then "Hi".
        return markdownText.trim();
    }

    /**
     * 截取括号里面的内容
     */
    public static String extractContentInParentheses(String input) {
        // Returns an empty string for null or when either ASCII parenthesis is missing, so every
        // return is non-null and safe to split.
        if (input == null || !input.contains("(") || !input.contains(")")) return "";
        // 找到第一个左括号和右括号的位置
        int startIndex = input.indexOf("(");
        // Only the first "(" and the first ")" after it count. For "a(b)c(d)" the result is "b",
        // for "1)a(b)" it is "b", and for "a)b(c", with no ")" after the "(", it is "".
        int endIndex = input.indexOf(")", startIndex);
        // 截取括号内的内容
        return endIndex < 0 ? "" : input.substring(startIndex + 1, endIndex);
    }


    /**
     * 通过分号作为分隔符，然后用冒号进行进一步的分割
     */
    public static Map<String, String> extractKeyValues(String content) {
        // Splits on the full-width semicolon and colon; ASCII ; and : are not separators. Only the
        // keys 写作语言 and 篇幅长度 are kept, stored with a full-width colon appended, and a repeated key
        // keeps its last value. For "写作语言：中文；篇幅长度：3000字；主题：x" the map holds "写作语言：" to 中文 and
        // "篇幅长度：" to 3000字.
        Map<String, String> keyValuePairs = new HashMap<>();
        // 按分号分割字符串
        String[] pairs = content.split("；");
        // An empty input splits into one empty piece and so yields an empty map, which Gson writes
        // as {}.
        for (String pair : pairs) {
            LogUtils.d("pair", pair);
            // 按冒号分割每个部分
            String[] keyValue = pair.split("：");
            // 确保数组的长度大于等于2（即同时有 key 和 value）
            if (keyValue.length >= 2 && (keyValue[0].trim().equals("写作语言") || keyValue[0].trim().equals("篇幅长度"))) {
                String key = keyValue[0].trim();
                // Only the text between the first and second colon is kept: "篇幅长度：约：3000" yields
                // 约.
                String value = keyValue[1].trim();
                keyValuePairs.put(key + "：", value);
            }
        }
        return keyValuePairs;
    }
}
