/** Stand-in for the Toaster library (com.hjq.toast), not the real one: shows a plain Android Toast. */
package com.hjq.toast;

import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public class ToastUtils {

    public static void show(CharSequence text) {
        Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}
