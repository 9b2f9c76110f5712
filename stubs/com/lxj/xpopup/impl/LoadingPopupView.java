/** Stand-in for the XPopup library (com.lxj.xpopup), not the real one: a centred progress spinner with an optional title. */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

public class LoadingPopupView extends BasePopupView {
    public enum Style { Spinner, ProgressBar }

    private final CharSequence title;

    /**
     * The style argument is ignored in this stub, so both styles show the same indeterminate
     * ProgressBar, unlike XPopup, where the style chooses between them.
     */
    public LoadingPopupView(Context context, CharSequence title, Style style) {
        super(context);
        this.title = title;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        ProgressBar bar = new ProgressBar(getContext());
        bar.setIndeterminate(true);
        box.addView(bar);
        if (title != null) {
            TextView text = new TextView(getContext());
            text.setText(title);
            text.setTextColor(Color.WHITE);
            box.addView(text);
        }
        ((FrameLayout) getChildAt(0)).addView(box);
    }
}
