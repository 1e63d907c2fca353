// Stand-in for Facebook's FacebookCallback (its AARs' resources only come from Gradle's merge).
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
