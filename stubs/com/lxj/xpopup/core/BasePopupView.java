/** Stand-in for the XPopup library (com.lxj.xpopup), not the real one: a popup is a view added over the activity's content. */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

public class BasePopupView extends FrameLayout {
    private final FrameLayout implContainer;
    private boolean dismissOnBackPressed = true;
    private boolean hasShadowBg = true;
    private boolean created;
    private boolean showing;
    private OnBackPressedCallback backCallback;

    public BasePopupView(Context context) {
        super(context);
        implContainer = new FrameLayout(context);
        addView(implContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    /** Stand-in wiring: called by XPopup.Builder to apply its options. */
    public void setPopupOptions(boolean dismissOnBackPressed, boolean hasShadowBg) {
        this.dismissOnBackPressed = dismissOnBackPressed;
        this.hasShadowBg = hasShadowBg;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onDismiss() {
    }

    protected boolean onBackPressed() {
        return false;
    }

    /**
     * Shows at once: the layout is inflated and onCreate runs synchronously inside this call, with
     * no show animation, unlike the real library, which animates the popup in.
     */
    public BasePopupView show() {
        if (showing) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            throw new IllegalStateException("XPopup stand-in: no Activity behind the popup's context");
        }
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), implContainer, true);
            }
            onCreate();
        }
        setBackgroundColor(hasShadowBg ? Color.parseColor("#80000000") : Color.TRANSPARENT);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (!onBackPressed() && dismissOnBackPressed) {
                        dismiss();
                    }
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        return this;
    }

    /**
     * Removes the view and calls onDismiss immediately, so isShow is false on return; the real
     * library plays a dismiss animation first.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDismiss();
    }

    public boolean isShow() {
        return showing;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
