/*
 * Handles the choice made in the avatar picker dialog: option 0 takes a new photo with the camera,
 * and any other option opens the gallery through the fragment. On the camera path the target Uri
 * is stored in the fragment's imageUri before the camera activity is started with
 * EditProfileFragment.REQUEST_CODE_TAKE_FROM_CAMERA.
 */
package app.profile;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import app.util.AppUtils;

import com.fenleto.liveplus.App;

import java.io.File;

public class AvatarClickListener implements DialogInterface.OnClickListener {
    private final EditProfileFragment fragment;

    public AvatarClickListener(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int option) {
        // Option 0 is the camera; every other index falls through to the gallery branch.
        if (option == 0) {
            // Without storage permission nothing is launched on this click; the helper only asks
            // for the permission.
            if (fragment.permissionHelper.hasStoragePermissions()) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Grants the receiving camera app read access to the content Uri passed as
                // EXTRA_OUTPUT.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The photo goes to a file in the app's internal files directory named by the
                // fragment's avatarFileName.
                File file = new File(App.getAppContext().getFilesDir(), fragment.avatarFileName);
                fragment.imageUri = AppUtils.getUriForFile(file);
                new StringBuilder("mImageCaptureUri : ").append(fragment.imageUri).toString();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.imageUri);
                try {
                    intent.putExtra("return-data", true);
                    // If no app can handle the capture intent, the exception is only printed and
                    // no fallback is tried.
                    fragment.startActivityForResult(intent, EditProfileFragment.REQUEST_CODE_TAKE_FROM_CAMERA, null);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                fragment.permissionHelper.requestPermissions();
            }
        } else {
            fragment.openGallery();
        }
    }

}
