package com.melbelio.jinxingda.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * Density-independent pixels to pixels, rounded: 10 dp on a 2.0 density screen gives 20.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
