/*
 * VideoView that always measures itself to the full display size in pixels, ignoring the parent's
 * measure specs and the video's own aspect ratio.
 */
package vn.brivinia.mytvsmartbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.VideoView;

public class EnhancedVideoView extends VideoView {
    public EnhancedVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public EnhancedVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public EnhancedVideoView(Context context) {
        this(context, null, 0);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**FIX KEY FOR OPTIMIZE VIDEO SIZE*/
        DisplayMetrics disp = getContext().getResources().getDisplayMetrics();
        int windowWidth = disp.widthPixels, windowHeight = disp.heightPixels;
        setMeasuredDimension(windowWidth, windowHeight);
    }
}
