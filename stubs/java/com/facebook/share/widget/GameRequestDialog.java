// Stand-in for Facebook's GameRequestDialog (its AARs' resources only come from Gradle's merge):
// show() opens the Facebook app's game request screen for result; its answer comes back through
// CallbackManager.onActivityResult with REQUEST_CODE (RESULT_OK with EXTRA_REQUEST_ID and the
// EXTRA_RECIPIENTS string list, RESULT_CANCELED, or CallbackManager.EXTRA_ERROR).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

    public static final int REQUEST_CODE = 0xfacf;
    public static final String EXTRA_REQUEST_ID = "request";
    public static final String EXTRA_RECIPIENTS = "to";

    private final Activity activity;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        this.callback = callback;
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(Intent data) {
                String requestId = null;
                List<String> recipients = new ArrayList<>();
                if (data != null) {
                    requestId = data.getStringExtra(EXTRA_REQUEST_ID);
                    if (data.getStringArrayListExtra(EXTRA_RECIPIENTS) != null) {
                        recipients = data.getStringArrayListExtra(EXTRA_RECIPIENTS);
                    }
                }
                callback.onSuccess(new Result(requestId, recipients));
            }
        });
    }

    /**
     * This stub works only through the installed Facebook app and sends only the message, where
     * the real dialog falls back to a web dialog; without the app and with no callback registered,
     * the request is dropped silently.
     */
    public void show(GameRequestContent content) {
        Intent intent = ShareDialog.facebookIntent();
        intent.putExtra("message", content.getMessage());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onError(new FacebookException("Facebook app not found"));
            }
        }
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
