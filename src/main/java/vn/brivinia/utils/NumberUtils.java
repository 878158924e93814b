package vn.brivinia.utils;

import android.content.Context;

public final class NumberUtils {

    private NumberUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
