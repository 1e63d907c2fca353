package com.quicksdk.callback;

/**
 * Result of a third-party payment page.
 */
public interface IQuickCallback {

    void success(String res);

    void fail(String res);
}
