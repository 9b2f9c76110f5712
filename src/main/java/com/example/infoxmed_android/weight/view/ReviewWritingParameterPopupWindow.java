/*
 * On confirm it reads the label of the checked button in each radio group of the layout. It joins
 * the two labels into one string, passes it to the listener if one is set, and dismisses.
 */
package com.example.infoxmed_android.weight.view;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.example.infoxmed_android.R;
import com.lxj.xpopup.core.BottomPopupView;

/**
 * Chooses the parameters of a review to write, 写作语言 and 篇幅长度, and hands them on as
 * "写作语言：…；篇幅长度：…".
 */
public class ReviewWritingParameterPopupWindow extends BottomPopupView {
    private onDetermineParametersListener mListener;

    public ReviewWritingParameterPopupWindow(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_review_writing_parameter;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RadioGroup language = findViewById(R.id.rg_language);
        RadioGroup length = findViewById(R.id.rg_length);
        findViewById(R.id.tv_determine).setOnClickListener(v -> {
            // Each group needs a checked button when confirm is tapped, because the checked id is
            // looked up and cast to RadioButton. Labels A and B give 写作语言：A；篇幅长度：B.
            String parameters = "写作语言：" + ((RadioButton) findViewById(language.getCheckedRadioButtonId())).getText()
                    + "；篇幅长度：" + ((RadioButton) findViewById(length.getCheckedRadioButtonId())).getText();
            if (mListener != null) {
                mListener.onGetParametersListener(parameters);
            }
            // Dismisses whether or not a listener was set.
            dismiss();
        });
    }

    public void setDetermineParametersListener(onDetermineParametersListener listener) {
        mListener = listener;
    }

    public interface onDetermineParametersListener {
        void onGetParametersListener(String parameters);
    }
}
