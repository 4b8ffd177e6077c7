/*
 * Both conversions scale by the display density and round half up by adding 0.5 before truncating,
 * e.g. 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
 */
package com.renvoza.onelogin.utils;

import android.content.Context;

/**
 * dp 与 px 换算
 */
public class DensityUtils {

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
