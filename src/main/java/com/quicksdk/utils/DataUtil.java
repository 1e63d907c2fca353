/*
 * Groups small helpers: comparing a stored SDK version with the current build, opening a mail
 * draft to the support address with device details, and opening a URL in whatever app handles it.
 */
package com.quicksdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.quicksdk.QuickSdk;
import com.quicksdk.R;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.help.UserDataHelp;

import de.cketti.mailto.EmailIntentBuilder;

public class DataUtil {

    /**
     * Returns true only when the stored "sdkVersion" exactly equals QuickSdk.BUILD. An
     * unset key is read as "" and gives false.
     */
    public static boolean check(Context context) {
        String sdkVersion = SharePpreferencesUtil.getString(context, "sdkVersion", "");
        if (sdkVersion.isEmpty()) {
            return false;
        }
        if (sdkVersion.equals(QuickSdk.BUILD)) {
            return true;
        }
        return false;
    }

    public static void sendEmail(Context context) {
        String uid = UserDataHelp.getInstance().getCurUid();
        // The body uses <br> as its line break; the user id line comes first only when a non-empty
        // current uid exists, then app name and version, brand and model, Android release and a
        // separator rule.
        String body = "";
        if (uid != null && !"".equals(uid)) {
            body += context.getString(R.string.txt_my_user_id) + uid + "<br>";
        }
        String appName = DeviceUtil.getAppName(context);
        String appVersion = DeviceUtil.getVersion(context);
        body += appName + "," + appVersion + "<br>";
        body += Build.BRAND + "," + Build.MODEL + "<br>";
        body += "Android " + Build.VERSION.RELEASE + "<br>";
        body += "_____________________________________<br><br>";


        Intent intent;
        try {
            intent = EmailIntentBuilder.from(context)
                    .to(SdkHelp.getInstance().getInfo().getInitParams().getSupportMail())
                    .body(body)
                    .build();
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logError("Send Email Error!");
        }

    }

    public static void openUrl(Context context, String url) {
        // Unlike sendEmail, nothing is caught here, so a failure to start the view activity
        // reaches the caller.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }
}
