/*
 * Checks and requests the camera and external-storage permissions for one activity, and prepares
 * an intent that opens the app's system details screen. hasStoragePermissions also requires the
 * camera permission. requestPermissions asks, in a single request, only for whichever of camera,
 * read storage and write storage are not yet granted.
 */
package app.util;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionHelper {
	public Activity activity;

	public PermissionHelper(Activity activity) {
		this.activity = activity;
		// The data URI has the form package:<package name>, which the application-details settings
		// action uses to pick this app's page.
		settingsIntent = new Intent();
		settingsIntent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
		settingsIntent.setData(uri);
	}

	/**
	 * Built once in the constructor; no method here starts it, so callers launch it themselves.
	 */
	public Intent settingsIntent;

	/**
	 * Checks whether the camera permission is granted.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public boolean hasCameraPermission() {

		boolean granted = true;
		// Below API 23, permissions are granted at install time, so the runtime check is skipped
		// and true is returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return true;
		}
		int permissionStatusCAM = ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA");

		if (permissionStatusCAM != PackageManager.PERMISSION_GRANTED) {
			granted = false;
		}
		return granted;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean hasStoragePermissions() {

		int permissionStatusWRITE = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int permissionStatusREAD = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
		// All three grants must hold, so a missing camera grant makes this false even when both
		// storage grants exist.
		boolean hasStoragePermissions = (permissionStatusWRITE == PackageManager.PERMISSION_GRANTED)
										&& (permissionStatusREAD == PackageManager.PERMISSION_GRANTED)
		   									&& hasCameraPermission();

		return hasStoragePermissions;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void requestPermissions() {

		int permissionStatusREAD = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
		int permissionStatusWRITE = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		boolean hasCamera = hasCameraPermission();
		ArrayList<String> requestedPermissions = new ArrayList<>();

		if (!hasCamera) {
			requestedPermissions.add(Manifest.permission.CAMERA);
		}
		if (permissionStatusREAD != PackageManager.PERMISSION_GRANTED) {
			requestedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		if (permissionStatusWRITE != PackageManager.PERMISSION_GRANTED) {
			requestedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		// When every permission is already granted, the list is empty and no request is made.
		if (! requestedPermissions.isEmpty()) {
			String[] request = requestedPermissions.toArray(new String[requestedPermissions.size()]);
			// RECORD_AUDIO takes part only in the rationale check and is never added to the
			// request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA) ||
					ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO) ||
						ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
							ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
				// The request code 7 is delivered back to the activity together with the
				// permission results.
				ActivityCompat.requestPermissions(activity, request, 7);
			} else {
				ActivityCompat.requestPermissions(activity, request, 7);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean hasAnyPermission()
	{
		// True when a rationale should be shown for any one of camera, write storage or read storage.
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA) ||
				ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
					ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

}
