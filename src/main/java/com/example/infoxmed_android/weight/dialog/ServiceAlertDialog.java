/*
 * Builds a platform AlertDialog with the given title, message and button labels. The positive
 * button calls the listener read at click time, so setListener may come after construction or not
 * at all.
 */
package com.example.infoxmed_android.weight.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A confirm dialog with a title, a message and two buttons; the listener runs on confirm.
 */
public class ServiceAlertDialog extends AlertDialog {
    private onListener mListener;

    public ServiceAlertDialog(Context context, String title, String content, String cancelText, String confirmText) {
        super(context);
        setTitle(title);
        setMessage(content);
        // A button without a listener only closes the dialog.
        setButton(BUTTON_NEGATIVE, cancelText, (OnClickListener) null);
        setButton(BUTTON_POSITIVE, confirmText, (dialog, which) -> {
            if (mListener != null) {
                mListener.OnListener();
            }
        });
    }

    public void setListener(onListener listener) {
        mListener = listener;
    }

    public interface onListener {
        void OnListener();
    }
}
