/*
 * Reports a profile picture upload back to its EditProfileFragment. It marks the fragment as
 * uploading while progressLayout shows. On success it stores the returned path as
 * uploadedImageName and submits the profile through updateProfile.
 */
package app.profile;

import android.view.View;

import com.fenleto.liveplus.R;

import app.util.AppUtils;
import app.util.VideoUploader;

import cz.msebera.android.httpclient.Header;

public class ImageUploadListener implements VideoUploader.UploadListener {

    public final EditProfileFragment fragment;

    public ImageUploadListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override

    public void onStart() {
        fragment.holder.progressLayout.setVisibility(View.VISIBLE);
        fragment.uploading = true;
    }

    @Override
    public void onProgress(float percent) {

    }

    @Override
    public void onSuccess(String path) {

        // uploading is cleared before updateProfile runs, because updateProfile shows a wait toast
        // and stops while the flag is true.
        fragment.uploading = false;
        fragment.holder.progressLayout.setVisibility(View.GONE);

        AppUtils.showToast(R.string.str_toast_image_upload_sucess);
        fragment.uploadedImageName = path;

        EditProfileFragment.updateProfile(fragment);
    }

    @Override
    public void onFailure(int status, Header[] headers, String errorResponse, Throwable throwable) {
        // A failed upload ends the wait, so the profile can be saved without the new picture.
        fragment.uploading = false;
        fragment.holder.progressLayout.setVisibility(View.GONE);
        AppUtils.showToast(R.string.str_toast_please_try_again);
    }

}
