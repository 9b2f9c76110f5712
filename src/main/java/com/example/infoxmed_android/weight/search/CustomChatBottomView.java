/*
 * Inflates its layout into itself and wires the send and call controls to one listener. A replying
 * flag, set by setSendColor and cleared by setAiReplyComplete, decides what the send control does.
 * While a reply streams it calls onTermination; otherwise it sends the trimmed input.
 * setBottomFunction rebuilds the row of function buttons, and each button reports its position.
 */
package com.example.infoxmed_android.weight.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.infoxmed_android.R;
import com.yf.module_data.home.ai.AiChatSmartBottomFunctionBean;

import java.util.List;

/**
 * The chat's bottom bar: a text input whose send control hands the text on; while a reply
 * streams (setSendColor until setAiReplyComplete) the same control stops the reply. Above it, one
 * button per bottom function; beside it, the call control.
 */
public class CustomChatBottomView extends LinearLayout {
    private final EditText mEtContent;
    private final TextView mTvSend;
    private final LinearLayout mLlBottomFunction;
    private onChatBottomListener mListener;
    /**
     * True from setSendColor until setAiReplyComplete; it changes only the send control's action
     * and look.
     */
    private boolean isReplying = false;

    public CustomChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_custom_chat_bottom, this, true);
        mEtContent = findViewById(R.id.et_content);
        mTvSend = findViewById(R.id.tv_send);
        mLlBottomFunction = findViewById(R.id.ll_bottom_function);
        mTvSend.setOnClickListener(v -> {
            // With no listener set, a tap does nothing and the typed text stays.
            if (mListener == null) {
                return;
            }
            if (isReplying) {
                // Stopping leaves the typed text in the input.
                mListener.onTermination();
                return;
            }
            String content = mEtContent.getText().toString().trim();
            // Blank or whitespace-only input is ignored. Otherwise the input is cleared and the
            // trimmed text is passed on, so "  hi " is sent as "hi".
            if (!content.isEmpty()) {
                mEtContent.setText("");
                mListener.onSendContentListener(content);
            }
        });
        findViewById(R.id.tv_call_phone).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCallPhone();
            }
        });
    }

    public void setSendContentListener(onChatBottomListener listener) {
        mListener = listener;
    }

    /**
     * A reply is streaming: the send control becomes the stop control.
     */
    public void setSendColor() {
        isReplying = true;
        mTvSend.setText("停止");
        mTvSend.setBackgroundResource(R.color.color_F53F3F);
    }

    public void setAiReplyComplete() {
        isReplying = false;
        mTvSend.setText("发送");
        mTvSend.setBackgroundResource(R.color.color_2F6BFF);
    }

    public void setBottomFunction(List<AiChatSmartBottomFunctionBean> list) {
        // Clearing first makes repeated calls replace the buttons rather than add to them.
        mLlBottomFunction.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            TextView button = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_chat_bottom_function, mLlBottomFunction, false);
            button.setText(list.get(i).getName());
            // The listener gets the button's position in the list, not anything from the bean: the
            // second button reports 1.
            int bottomFunctionType = i;
            button.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onBottomFunctionListener(bottomFunctionType);
                }
            });
            mLlBottomFunction.addView(button);
        }
    }

    public interface onChatBottomListener {
        void onSelectPicture();

        void onSelectFile();

        void onCallPhone();

        void onSelectPhotos();

        void onDeleteAttachmentsListener();

        void onSendContentListener(String sendContent);

        void onBottomFunctionListener(int bottomFunctionType);

        void onTermination();
    }
}
