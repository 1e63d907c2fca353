/*
 * Opens the login screens once its inputs have been checked and SdkHelp has finished init. It
 * stores the login callback and starts the account list when a saved current account exists, or
 * the main login screen otherwise. The screens can read that callback back through
 * getLoginCallBack.
 */
package com.quicksdk.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.quicksdk.R;
import com.quicksdk.activity.AccountListActivity;
import com.quicksdk.activity.MainLoginActivity;
import com.quicksdk.callback.QuickCallback;
import com.quicksdk.utils.LogUtil;

public class UserHelp {

    private static volatile UserHelp instance = null;
    private final Dialog dialog = null;
    private QuickCallback.LoginCallBack mLoginCallBack;

    private UserHelp() {
    }

    public static UserHelp getInstance() {
        if (null == instance) {
            synchronized (UserHelp.class) {
                if (null == instance) {
                    instance = new UserHelp();
                }
            }
        }
        return instance;
    }


    public void release() {
    }

    /**
     * A null context or callback only logs an error. An SDK that isn't initialized reports
     * loginUnKnowException. The context must be an Activity, because it is cast to one for the
     * transition animation.
     */
    public void initialization(final Context context, QuickCallback.LoginCallBack callback) {
        if (callback == null || context == null) {
            LogUtil.logError("Dologin params error");
            return;
        }
        if (!SdkHelp.getInstance().isInit()) {
            LogUtil.logWarn("SDK is not inited");
            if (callback != null) {
                callback.loginUnKnowException();
            }
            return;
        }
        mLoginCallBack = callback;

        if(UserDataHelp.getInstance().getCurUser()!=null) {
            Intent intent = new Intent(context, AccountListActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
        }else{
            Intent intent = new Intent(context, MainLoginActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
        }

    }

    /**
     * Finishes the given context, which must be an Activity; a null context is ignored.
     */
    public void closeWindow(Context context) {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    /**
     * Null until initialization has stored a callback; after that it returns the callback from the
     * latest call.
     */
    public QuickCallback.LoginCallBack getLoginCallBack() {
        return mLoginCallBack;
    }

}
