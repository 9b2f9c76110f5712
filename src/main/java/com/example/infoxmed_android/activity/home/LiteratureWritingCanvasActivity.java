package com.example.infoxmed_android.activity.home;

import android.widget.EditText;

import com.example.infoxmed_android.R;
import com.example.infoxmed_android.base.BaseActivity;

/**
 * The writing canvas: shows a saved document (its id in ID, its content in "content") for editing.
 */
public class LiteratureWritingCanvasActivity extends BaseActivity {
    public static final String TYPE = "type";
    public static final String ID = "id";
    private EditText mEtContent;

    @Override
    public int intiLayout() {
        return R.layout.activity_literature_writing_canvas;
    }

    @Override
    public void initView() {
        mEtContent = findViewById(R.id.et_content);
        findViewById(R.id.title_leftIcon).setOnClickListener(v -> finish());
    }

    @Override
    public void initData() {
        mEtContent.setText(getIntent().getStringExtra("content"));
    }
}
