/*
 * Gives the width, in pixels, of the display described by the context's resources.
 */
package com.evledex.fighting.tz.tool;

import android.content.Context;

public class MyScreenUtils {

    /** Screen width in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
