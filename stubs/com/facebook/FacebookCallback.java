// Stand-in for the Facebook SDK (served only as an Android AAR; fronts the Facebook service), for running the app here.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
