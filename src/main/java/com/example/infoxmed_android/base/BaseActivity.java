package com.example.infoxmed_android.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the layout that intiLayout names, optionally lays the content
 * under a transparent status bar, then calls initView and initData.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int intiLayout();

    public abstract void initView();

    public abstract void initData();

    /**
     * True lays the content under a transparent status bar; the screen then keeps its own title
     * bar below the status bar.
     */
    protected boolean isUseFullScreenMode() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(intiLayout());
        if (isUseFullScreenMode()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        initView();
        initData();
    }
}
