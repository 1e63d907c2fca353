// Stand-in for Facebook's ShareDialog (its AARs' resources only come from Gradle's merge): show()
// opens the Facebook app's share screen for result; its answer comes back through
// CallbackManager.onActivityResult with REQUEST_CODE (RESULT_OK with the post id in EXTRA_POST_ID,
// RESULT_CANCELED, or CallbackManager.EXTRA_ERROR).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String EXTRA_POST_ID = "postId";

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Links can always be shared; photos only through the Facebook app, when it is installed. */
    public static boolean canShow(Class<?> contentType) {
        if (contentType == ShareLinkContent.class) {
            return true;
        }
        if (contentType == SharePhotoContent.class) {
            return isFacebookAppInstalled(FacebookSdk.getApplicationContext());
        }
        return false;
    }

    private static boolean isFacebookAppInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(Intent data) {
                callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
            }
        });
    }

    /**
     * canShow allows links, yet this stub shares them only through the Facebook app, where the
     * real dialog falls back to a web share dialog.
     */
    public void show(ShareLinkContent content) {
        Intent intent = facebookIntent();
        intent.putExtra("link", content.getContentUrl() == null ? null : content.getContentUrl().toString());
        start(intent);
    }

    public void show(SharePhotoContent content) {
        Intent intent = facebookIntent();
        // Sends the photo count but no bitmaps, unlike the real dialog, which passes the images on
        // to the Facebook app.
        intent.putExtra("photo_count", content.getPhotos().size());
        start(intent);
    }

    static Intent facebookIntent() {
        Intent intent = new Intent(ACTION);
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.putExtra("app_id", FacebookSdk.getApplicationId());
        return intent;
    }

    private void start(Intent intent) {
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("Facebook app not found"));
            }
        }
    }
}
