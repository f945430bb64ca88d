package app.auth;

import android.view.View;

import app.util.AppUtils;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.RegisterActivity;

import cz.msebera.android.httpclient.Header;

import app.util.VideoUploader;

/**
 * Tracks the registration profile image upload through the activity's progress layout and
 * isUploading flag.
 */
public class RegisterUploadListener implements VideoUploader.UploadListener {
    public final RegisterActivity activity;

    public RegisterUploadListener(RegisterActivity activity){
        this.activity=activity;
    }

    @Override
    public void onStart(){
        // isUploading stays true from this point until onSuccess or onFailure clears it.
        activity.progressLayout.setVisibility(View.VISIBLE);
        activity.isUploading = true;
    }
    @Override
    public void onProgress(float uploadprogress) {
        // Do nothing
    }
    @Override
    public void onSuccess(String serverResponse) {
        activity.isUploading = false;
        activity.progressLayout.setVisibility(View.GONE);
        AppUtils.showToast( R.string.str_toast_image_upload_sucess);
        // The raw server response is kept as the uploaded image reference.
        activity.uploadedImage =serverResponse;
    }
    @Override
    public void onFailure(int statusCode, Header[] headers, String serverResponse, Throwable error) {
        // A failed upload ends the wait, so the account can be made without the picture.
        activity.isUploading = false;
        activity.progressLayout.setVisibility(View.GONE);
        AppUtils.showToast(R.string.str_toast_please_try_again);
    }
}
