/*
 * Implements the API callback for the home screen with every method body empty, so responses,
 * errors and loading changes passed to it have no effect.
 */
package app.auth;

import com.fenleto.liveplus.activity.HomeActivity;

import app.net.callback.ApiCallback;

public class HomeActivityListener implements ApiCallback {
    public HomeActivityListener(HomeActivity activity) {

    }

    @Override
    public void onSuccess(String response) {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onLoading(boolean isLoading) {

    }
}
