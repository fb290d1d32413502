// Stand-in for the SDK's utility library (com.startobj.util), written from this project's calls.
package com.startobj.util.device;

import android.content.Context;
import android.content.res.Configuration;

public class SODensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Height of the navigation bar, 0 where the system has none. */
    public static int getVirtualBarHeigh(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }
}
