// Stand-in of the Facebook SDK's LoginManager (the SDK is not served here), not the real thing: starts the
// stand-in login screen (com.facebook.FacebookActivity) for result and turns its answer into a LoginResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static LoginManager instance;
    private Set<String> pendingPermissions = new HashSet<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        pendingPermissions = new HashSet<>(permissions);
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        // Only the token is cleared; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode != Activity.RESULT_OK || data == null) {
                            if (callback != null) callback.onCancel();
                            return true;
                        }
                        String id = data.getStringExtra(FacebookActivity.EXTRA_ID);
                        if (id == null || id.isEmpty()) {
                            if (callback != null) callback.onError(new FacebookException("Login failed: no user id"));
                            return true;
                        }
                        AccessToken token = new AccessToken(id, data.getStringExtra(FacebookActivity.EXTRA_NAME),
                                data.getStringExtra(FacebookActivity.EXTRA_EMAIL));
                        AccessToken.setCurrentAccessToken(token);
                        // Every asked permission counts as granted, whereas the SDK reports only
                        // those the user actually granted.
                        if (callback != null) callback.onSuccess(new LoginResult(token, pendingPermissions));
                        return true;
                    }
                });
    }
}
