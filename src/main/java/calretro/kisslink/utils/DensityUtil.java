/*
 * Converts a pixel length to density-independent pixels by dividing by the display density and
 * rounding, e.g. 50 px at density 3.0 gives 17.
 */
package calretro.kisslink.utils;

import android.content.Context;

public class DensityUtil {
    /** Pixels to density-independent pixels. */
    public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
