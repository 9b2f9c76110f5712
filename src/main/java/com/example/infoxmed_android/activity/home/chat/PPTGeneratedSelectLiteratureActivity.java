/*
 * Loads the literature list when the screen opens and builds one checkbox row per entry. The list
 * and the rows share one order, so row i stands for mLiteratureList.get(i). The confirm button
 * reads the ticks back by that shared index and requires at least one tick and a non-blank request
 * text. It then posts both together on the event bus and closes the screen. initView must run
 * before initData because the network callback adds rows to mLlLiterature.
 */
package com.example.infoxmed_android.activity.home.chat;

import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.base.BaseActivity;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.google.gson.Gson;
import com.yf.module_base.constants.eventbus.EventBusCode;
import com.yf.module_data.event.EventMessageBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks literature for a PPT: lists the server's literature with ticks and takes a request text;
 * confirming posts EventMessageBean(the ticked DataBeans,
 * REVIEW_WRITING_SELECT_LITERATURE_NOTICE) with the text as object1 and finishes.
 */
public class PPTGeneratedSelectLiteratureActivity extends BaseActivity {
    private LinearLayout mLlLiterature;
    private EditText mEtContent;
    /**
     * Starts empty, so a confirm before the answer arrives loops zero times and stops at the
     * literature toast; on success the parsed list replaces it as a whole.
     */
    private List<LiteratureBean.DataBean> mLiteratureList = new ArrayList<>();

    @Override
    public int intiLayout() {
        return R.layout.activity_ppt_generated_select_literature;
    }

    @Override
    public void initView() {
        mLlLiterature = findViewById(R.id.ll_literature);
        mEtContent = findViewById(R.id.et_content);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> confirm());
    }

    @Override
    public void initData() {
        OkHttpUtils.build().postAsync(Urls.BASEURL + "infoxmed20/getLiteratureList", new HashMap<>())
                .setCallback(new OkHttpUtils.OkHttpCallback() {
                    @Override
                    public void onResponse(String result) {
                        mLiteratureList = new Gson().fromJson(result, LiteratureBean.class).getData();
                        for (LiteratureBean.DataBean item : mLiteratureList) {
                            // With attachToRoot false, inflate returns the row itself rather than
                            // the parent, which makes the CheckBox cast work; the explicit addView
                            // then appends it after the earlier rows, keeping list order.
                            CheckBox row = (CheckBox) LayoutInflater.from(PPTGeneratedSelectLiteratureActivity.this)
                                    .inflate(R.layout.item_select_literature, mLlLiterature, false);
                            row.setText(item.getTitle());
                            mLlLiterature.addView(row);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(PPTGeneratedSelectLiteratureActivity.this, "文献加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void confirm() {
        List<LiteratureBean.DataBean> selected = new ArrayList<>();
        // Child i matches list entry i only because the rows were added in list order; for
        // example, ticking the second row selects mLiteratureList.get(1).
        for (int i = 0; i < mLiteratureList.size(); i++) {
            if (((CheckBox) mLlLiterature.getChildAt(i)).isChecked()) {
                selected.add(mLiteratureList.get(i));
            }
        }
        String content = mEtContent.getText().toString().trim();
        // The selection is checked before the text, so with nothing ticked and an empty text only
        // the literature toast is shown.
        if (selected.isEmpty()) {
            Toast.makeText(this, "请选择文献", Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.isEmpty()) {
            Toast.makeText(this, "请输入您的需求", Toast.LENGTH_SHORT).show();
            return;
        }
        EventMessageBean event = new EventMessageBean(selected, EventBusCode.REVIEW_WRITING_SELECT_LITERATURE_NOTICE);
        // object1 carries the trimmed request text in the same event as the list, so one post
        // delivers both.
        event.setObject1(content);
        EventBus.getDefault().post(event);
        // The screen closes only after the post; the early returns above keep it open so the user
        // can fix the input.
        finish();
    }
}
