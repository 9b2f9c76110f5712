/*
 * getItemOffsets reserves mSize px after every item except the last in the adapter. onDraw then
 * fills a strip of that size beside each attached child with the paint's colour. The orientation
 * passed in picks which edge is used for both.
 */
package com.example.infoxmed_android.weight;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a list: a gap of size px in that colour after each item but the last.
 */
public class ItemDecorationPowerful extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final int mSize;
    private final Paint mPaint = new Paint();

    public ItemDecorationPowerful(int orientation, int color, int size) {
        mOrientation = orientation;
        mSize = size;
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The last item is found by its adapter position against the state's item count. With 5
        // items, position 4 gets no gap.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            return;
        }
        // Any orientation other than LinearLayoutManager.VERTICAL is treated as horizontal.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.bottom = mSize;
        } else {
            outRect.right = mSize;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Draws beside every attached child, using the child's laid-out bounds.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // A child whose bottom is at 120 with mSize 2 gets a strip from y 120 to 122
                // across its full width.
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mSize, mPaint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom(), mPaint);
            }
        }
    }
}
