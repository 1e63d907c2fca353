/*
 * Looks up string resources by name in the app's own package and converts dp to pixels.
 */
package com.quicksdk.utils;

import android.content.Context;
import android.content.res.Resources;

public class ResourcesUtil {

    public static int getStringId(Context context, String key) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        // Returns 0 when no string of that name exists, and getString then fails on that id.
        return resources.getIdentifier(key, "string", packageName);
    }

    public static String getString(Context context, String key) {
        return context.getString(getStringId(context, key));
    }

    /**
     * Adding 0.5 before truncation rounds to nearest: 3 dp at scale 1.5 gives 4.5 + 0.5 = 5 px.
     */
    public static int dps(Context context, int dp) {
        // Get the screen's density scale
        float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dp * scale + 0.5f);
    }
}
