/*
 * Swaps the drawing order of the current child and the last child, so the current child is drawn
 * on top. setCurrentPosition invalidates so the layout is redrawn in the new order.
 */
package vn.brivinia.mytvsmartbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Draws the current child last, as ZoomGridView does, so a growing ZoomButton overlaps its
 * neighbours.
 */
public class ZoomLinearLayout extends LinearLayout {

    private int position = 0;

    public ZoomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setCurrentPosition(int pos) {
        position = pos;
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // A position past the end is pulled back to the last child and stored that way.
        if (position >= childCount) {
            position = childCount - 1;
        }

        // For example, with 4 children and position 1, draw slots 0 to 3 map to 0, 3, 2, 1.
        if (i == childCount - 1) {
            return position;
        } else if (i == position) {
            return childCount - 1;
        }

        return i;
    }
}
