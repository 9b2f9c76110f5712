/*
 * Keeps a chat screen's bottom input view and its scrolling content above the soft keyboard.
 * initKeyboardListener registers a global-layout listener on the activity's content view. The
 * listener compares the visible display frame with the app screen height, and a gap of more than
 * 100 pixels counts as an open keyboard. When the keyboard shows, the bottom view is shifted up
 * and the scroll view is padded and scrolled to the end of its first child; when it hides, both
 * are reset. cleanUp removes the listener that initKeyboardListener registered.
 */
package com.yf.module_base.manager.ai;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class NewChatActivityManager {
    private final Activity activity;

    private final View rootView;
    private final View customChatBottomView;
    private final NestedScrollView nestedScrollView;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    public NewChatActivityManager(Activity activity, View customChatBottomView, NestedScrollView nestedScrollView) {
        this.activity = activity;
        this.rootView = activity.findViewById(android.R.id.content);
        this.customChatBottomView = customChatBottomView;
        this.nestedScrollView = nestedScrollView;

    }

    public void initKeyboardListener() {
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);

                int screenHeight = ScreenUtils.getAppScreenHeight();
                // keyboardHeight is the screen height minus the visible frame's bottom. For
                // example, 2400 − 1500 = 900, which is above 100 and is handled as a shown
                // keyboard; a gap of 100 or less is handled as hidden.
                int keyboardHeight = screenHeight - rect.bottom;
                if (keyboardHeight > 100) {
                    handleKeyboardShow(rect, keyboardHeight);
                } else {
                    handleKeyboardHide();
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    private void handleKeyboardShow(Rect rect, int keyboardHeight) {
        // Adjust layout for keyboard
        int[] location = new int[2];
        customChatBottomView.getLocationOnScreen(location); //起始高度
        int viewHeight = customChatBottomView.getHeight();  //控件高度

        // viewBottom is the view's bottom edge in screen coordinates. If it lies below the visible
        // frame, heightDiff is negative and lifts the view by the overlap: a bottom of 2300 with a
        // frame bottom of 1500 gives a translationY of −800.
        int viewBottom = location[1] + viewHeight ;
        if (viewBottom > rect.bottom) {
            int heightDiff = rect.bottom - viewBottom;
            customChatBottomView.setTranslationY(heightDiff);
        }
        // Posted so that padding and scrolling run after the current layout pass. Bottom padding
        // of keyboard height plus view height minus status bar height keeps the last content above
        // the raised input view. autoScroll then scrolls again once the new padding has been laid
        // out.
        nestedScrollView.post(()-> {
            nestedScrollView.setPadding(0, 0, 0, keyboardHeight + viewHeight - BarUtils.getStatusBarHeight());
            nestedScrollView.smoothScrollTo(0, nestedScrollView.getChildAt(0).getBottom());
            // 执行滚动
            autoScroll();
        });
    }

    private void handleKeyboardHide() {
        // Reset layout
        nestedScrollView.post(()-> {
            customChatBottomView.setTranslationY(0);
            nestedScrollView.setPadding(0, 0, 0, 0);
        });
    }

    /**
     * Adds a one-shot layout listener that scrolls to the bottom of the first child on the next
     * layout and then removes itself, so later layouts don't keep scrolling. The scroll view must
     * have a child.
     */
    public void autoScroll(){
        nestedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                nestedScrollView.smoothScrollTo(0, nestedScrollView.getChildAt(0).getBottom());
                nestedScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
    /**
     * Does nothing if no listener is registered, and nulls the field so a repeated call is a
     * no-op.
     */
    public void cleanUp(){
        if (keyboardListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            keyboardListener = null;
        }
    }
}
