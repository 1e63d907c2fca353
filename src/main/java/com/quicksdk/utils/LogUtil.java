/*
 * Gates Android logging behind one static switch: each level method writes under the "QuickSDK"
 * tag only while logEnable is true.
 */
package com.quicksdk.utils;

import android.util.Log;

public class LogUtil {

    /**
     * Starts false, so nothing is logged until setLogEnable(true) is called or the public field is
     * set.
     */
    public static boolean logEnable;

    public static boolean isLogEnable() {
        return logEnable;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void logInfo(String msg) {
        if (logEnable) {
            Log.i("QuickSDK", msg);
        }
    }

    public static void logDebug(String msg) {
        if (logEnable) {
            Log.d("QuickSDK", msg);
        }
    }

    public static void logWarn(String msg) {
        if (logEnable) {
            Log.w("QuickSDK", msg);
        }
    }

    public static void logError(String msg) {
        if (logEnable) {
            Log.e("QuickSDK", msg);
        }
    }

}
