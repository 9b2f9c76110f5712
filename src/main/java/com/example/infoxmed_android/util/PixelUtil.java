/*
 * Converts dp to pixels by screen density, rounding half up: 10 dp at density 2.75 gives 28 px.
 */
package com.example.infoxmed_android.util;

import android.content.Context;

public class PixelUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
