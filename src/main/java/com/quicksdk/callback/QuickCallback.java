package com.quicksdk.callback;

import com.quicksdk.bean.QuickUser;

import java.io.IOException;
import java.util.List;

/**
 * The SDK's callback interfaces.
 */
public class QuickCallback {

    public interface InitCallback {

        void initOk(String msg);

        void initFail(String msg);
    }

    /**
     * loginFail may receive null (bad input or a network failure).
     */
    public interface LoginCallBack {

        void loginOk(QuickUser quickUser);

        void loginFail(QuickUser quickUser);

        void loginCancel();

        void loginUnKnowException();
    }

    public interface PayCallBack {

        void payOk(String msg);

        void payCancel(String msg);

        void payFail(String msg);

        void payClose(String msg);

        void paying(String msg);

        void payNetWorkError(String msg);

        void unKnownException();
    }

    /**
     * Called on the main thread with the response body, or with the failure.
     */
    public interface HttpCallback {

        void httpOk(String result);

        void httpFail(IOException ex);
    }

    public interface ShareCallback {

        void shareOk(String postId);

        void shareCancel();

        void shareFail(String message);
    }

    public interface InviteCallback {

        void inviteOk(String requestId, List<String> recipients);

        void inviteCancel();

        void inviteFail(String message);
    }
}
