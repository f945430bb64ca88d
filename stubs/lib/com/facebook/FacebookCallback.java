// Stand-in of the Facebook SDK's FacebookCallback (the SDK is not served here), not the real thing.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
