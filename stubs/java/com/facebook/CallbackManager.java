// Stand-in for Facebook's CallbackManager (its AARs' resources only come from Gradle's merge):
// hands an activity result to the dialog registered for its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /** Extra of a result from the Facebook app that carries an error message. */
    public static final String EXTRA_ERROR = "error";

    /** What a dialog registers to turn its result into its callback's calls. */
    public interface ResultHandler {
        void onResult(Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultHandler> successHandlers = new HashMap<>();
    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

    private CallbackManager() {
    }

    public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, ResultHandler onSuccess) {
        callbacks.put(requestCode, callback);
        successHandlers.put(requestCode, onSuccess);
    }

    /** False when no dialog registered this request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<?> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_OK) {
            successHandlers.get(requestCode).onResult(data);
        } else {
            callback.onCancel();
        }
        return true;
    }
}
