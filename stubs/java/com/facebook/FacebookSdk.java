// Stand-in for Facebook's FacebookSdk (its AARs' resources only come from Gradle's merge): the
// application id, and the application context the share dialogs check the device with.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile String applicationId;

    private FacebookSdk() {
    }

    /** True once an application id is known. */
    public static boolean isInitialized() {
        return applicationId != null && !applicationId.isEmpty();
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** The running application, which the app never hands to this SDK. */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
