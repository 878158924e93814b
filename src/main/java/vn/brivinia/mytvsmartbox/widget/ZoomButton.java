/*
 * Button that plays the tvod_date_grow animation while focused, and also when selected while
 * focused, and clears it otherwise. On gaining focus inside a ZoomLinearLayout, it reports its
 * child index to that parent. mZoomable gates only the focus path; setSelected ignores it.
 */
package vn.brivinia.mytvsmartbox.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import vn.brivinia.mytvsmartbox.R;

public class ZoomButton extends Button {

    /**
     * Loaded once in each constructor and reused for every start.
     */
    private Animation grow = null;

    /**
     * Defaults to true; when false, gaining focus clears the animation instead of starting it.
     */
    private boolean mZoomable = true;

    public ZoomButton(Context context) {
        super(context);
        grow = AnimationUtils.loadAnimation(context, R.anim.tvod_date_grow);
    }

    public ZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        grow = AnimationUtils.loadAnimation(context, R.anim.tvod_date_grow);

        //init color for TVOD Date
        if (isEnabled()) {
            this.setTextColor(ContextCompat.getColor(context, R.color.color_date_tvod));
        }
    }

    public boolean isZoomable() {
        return mZoomable;
    }

    public void setZoomable(boolean zoomable) {
        this.mZoomable = zoomable;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Losing focus, or gaining it while not zoomable, takes the else branch and clears the
        // animation.
        if (gainFocus && mZoomable) {
            try {
                if (getParent() instanceof ZoomLinearLayout) {
                    ZoomLinearLayout parent = (ZoomLinearLayout) getParent();
                    // The reported index is this button's position among the parent's children.
                    parent.setCurrentPosition(parent.indexOfChild(this));
                }

                this.startAnimation(grow);
            } catch (Exception ex) {
            }
        } else {
            try {
                this.clearAnimation();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Focus is also required, so selecting an unfocused button clears its animation rather
        // than zooming it.
        if (selected && this.isFocused()) {
            this.startAnimation(grow);
        } else {
            this.clearAnimation();
        }
    }

}
