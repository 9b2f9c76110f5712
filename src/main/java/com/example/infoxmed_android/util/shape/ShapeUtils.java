package com.example.infoxmed_android.util.shape;

import android.graphics.drawable.GradientDrawable;

public class ShapeUtils {

    /**
     * A rectangle with its own radius at each corner (in px), filled, with a stroke of that colour
     * and width.
     */
    public static GradientDrawable createRoundRect(float topLeft, float topRight, float bottomRight, float bottomLeft,
                                                   int fillColor, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
