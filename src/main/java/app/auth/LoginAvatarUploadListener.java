/*
 * Continues social login once the avatar upload on the login screen ends, whatever the outcome. On
 * success, the server's reply is stored as loginData's profilePic before startSocialLogin runs. On
 * failure, startSocialLogin runs with loginData unchanged.
 */
package app.auth;

import app.util.VideoUploader;

import com.fenleto.liveplus.activity.LoginActivity;

import cz.msebera.android.httpclient.Header;

public class LoginAvatarUploadListener implements VideoUploader.UploadListener{

    public final LoginActivity.ProfileUploadTask owner;

    public LoginAvatarUploadListener(LoginActivity.ProfileUploadTask task) {
        owner=task;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String serverResponse) {

        // This must come before startSocialLogin, so the data passed to it already holds the
        // uploaded picture's reply.
        owner.loginData.profilePic=serverResponse;

        String uploadedText = "uploaded: " + owner.loginData.requestHeaders().toString();
        owner.activity.startSocialLogin(owner.loginData);
    }

    /**
     * On failure social login goes on without the avatar.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String serverResponse, Throwable error) {
        owner.activity.startSocialLogin(owner.loginData);

    }

    @Override
    public void onProgress(float uploadprogress) {

    }
}
