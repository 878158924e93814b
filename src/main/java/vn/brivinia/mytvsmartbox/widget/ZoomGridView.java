/*
 * GridView with custom child drawing order enabled in both constructors, so getChildDrawingOrder
 * is consulted on every draw. It swaps the drawing slots of the last child and the child at the
 * position set by setCurrentPosition. The position starts at 0 and is clamped to the child count
 * during drawing.
 */
package vn.brivinia.mytvsmartbox.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ZoomGridView extends GridView {

    private int position = 0;

    public ZoomGridView(Context context) {
        super(context);
        setChildrenDrawingOrderEnabled(true);
    }

    public ZoomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setCurrentPosition(int pos) {
        position = pos;
    }

    @SuppressLint("NewApi")
    @Override
    protected void setChildrenDrawingOrderEnabled(boolean enabled) {
        super.setChildrenDrawingOrderEnabled(enabled);
    }

    // Draws the current child last so its zoom is shown on top of its neighbours
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Keeps the index valid when there are fewer children, e.g. position 8 with 5 children
        // becomes 4.
        if (position >= childCount) {
            position = childCount - 1;
        }

        // Swaps two slots: with 5 children and position 2, the order is 0,1,4,3,2, so i=2 returns
        // 4 and i=4 returns 2.
        if (i == childCount - 1) {
            return position;
        } else if (i == position) {
            return childCount - 1;
        }

        return i;
    }

}
