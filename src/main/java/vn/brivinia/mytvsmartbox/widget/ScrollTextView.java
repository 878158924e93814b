/*
 * Marquee-scrolls its single line from the moment it is built: setSelected(true) starts the
 * marquee without focus, and a repeat limit of -1 loops it without end.
 */
package vn.brivinia.mytvsmartbox.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line ticker: the text scrolls across endlessly without needing focus.
 */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }
}
