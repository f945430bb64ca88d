/*
 * Lets the user edit the stored profile. onCreateView fills the form from App.getPreferences(),
 * and updateProfile checks the fields and sends them through EditProfileRequest. A new picture
 * comes from the gallery after a storage permission check, or from the camera, which writes to
 * avatarFileName. onActivityResult passes its Uri to showCropDialog. prepareBitmap decodes, scales
 * and turns the image into the shared bitmap field. The crop button saves the cut as a PNG and
 * uploads it. ImageUploadListener then sets uploading and uploadedImageName on this fragment and
 * calls updateProfile again.
 */
package app.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import common.util.DebugLog;

import app.net.EditProfileRequest;
import app.types.ProfileUpdateListener;
import app.util.AppUtils;
import app.util.PermissionHelper;
import app.util.VideoUploader;
import app.util.country.Country;
import app.util.country.CountryPickerDialog;
import app.util.country.OnCountrySelectedListener;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.fenchtose.nocropper.CropperView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditProfileFragment extends Fragment {

    /**
     * Request codes for startActivityForResult and requestPermissions; onActivityResult and
     * onRequestPermissionsResult tell the answers apart by these values.
     */
    static final int REQUEST_CODE_TAKE_FROM_CAMERA = 1;
    private static final int REQUEST_CODE_TAKE_FROM_GALLERY = 3;
    private static final int PERMISSION_GRANTED_TO_OPEN_MEDIA = 4;

    /**
     * Rows of the picture source dialog, in the order they appear in it.
     */
    public String[] imageSourceOptions = new String[]{"Take from camera", "Select from gallery"};

    /**
     * When false, the next snap tap fits the image to the center; when true, it crops to the
     * center. Each tap flips it.
     */
    public boolean cropFitToggle = false;
    /**
     * Working image shared by prepareBitmap and the rotate button; it holds the latest scaled or
     * turned copy shown in the cropper.
     */
    public Bitmap bitmap;
    public EditProfileFragment.ViewHolder holder;
    public ArrayAdapter<String> optionsAdapter;
    public ProfileUpdateListener profileHelper;
    public Uri imageUri;
    public AlertDialog.Builder dialogBuilder;
    public File imageFile;
    public CountryPickerDialog countryPicker;
    public String countryCode;
    /**
     * Stays empty until ImageUploadListener.onSuccess stores the uploaded path; updateProfile
     * sends whatever it holds, so a save with no upload sends the empty string.
     */
    public String uploadedImageName = "";
    /**
     * True from the start of an upload until its success or failure; while it is set,
     * updateProfile shows a wait toast and sends nothing.
     */
    public boolean uploading = false;
    private static final String IMAGE_DIRECTORY_NAME = "LivePlus";
    /**
     * Camera output file in the app files directory: the camera intent is given this file as
     * EXTRA_OUTPUT, and the camera result reads the same file back.
     */
    public String avatarFileName = "tmp_avatar.jpg";
    public PermissionHelper permissionHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed picks end here, so no crop dialog opens.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {

            // The camera result carries no Uri of its own, so the picture is read back from the
            // file that was passed as EXTRA_OUTPUT when the camera was started.
            case REQUEST_CODE_TAKE_FROM_CAMERA:
                Uri uri = Uri.fromFile(new File(App.getAppContext().getFilesDir(), avatarFileName));
                showCropDialog(uri);
                break;

            case REQUEST_CODE_TAKE_FROM_GALLERY:
                // A gallery result without an Intent is ignored.
                if (data != null) {
                    Uri selectedImageUri = data.getData();
                    showCropDialog(selectedImageUri);
                }
                break;
        }
    }

    /**
     * Builds a full-screen translucent crop dialog for the image at the Uri and wires its crop,
     * snap and rotate buttons. The dialog is shown only if prepareBitmap returns normally; an
     * exception while decoding leaves it unshown and is only printed.
     */
    public final void showCropDialog(Uri imageSourceUri) {

        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.new_crop_layout);

        final CropperView cropper = (CropperView) dialog.findViewById(R.id.imageview);
        final ImageView snapBtn = (CompatImageView) dialog.findViewById(R.id.snap_button);
        Button cropButton = (Button) dialog.findViewById(R.id.crop_button);
        ImageView rotatebtn = (CompatImageView) dialog.findViewById(R.id.rotate_button);

        // The progress overlay is shown while saving and hidden again once saving has ended.
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    holder.imageProgressLayout.setVisibility(View.VISIBLE);
                    saveCroppedImage(dialog, cropper);
                    holder.imageProgressLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    holder.imageProgressLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });

        snapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cropFitToggle) {
                    cropper.cropToCenter();
                } else {
                    cropper.fitToCenter();
                }
                cropFitToggle = !cropFitToggle;
            }
        });

        rotatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until prepareBitmap has set bitmap. Each tap replaces bitmap with
                // a copy turned by 90 degrees.
                if (bitmap != null) {
                    bitmap = rotateBitmap(bitmap, 90.0F);
                    cropper.setImageBitmap(bitmap);
                }
            }
        });

        try {
            prepareBitmap(imageSourceUri, cropper);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.show();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Decodes the image into bitmap, rescales it to 1280 pixels wide, sets the cropper's maximum
     * zoom and shows the image turned by its EXIF orientation. Its result goes straight into the
     * given cropper, so the dialog content must already be set.
     */
    public final void prepareBitmap(Uri uri, final CropperView cropper) throws FileNotFoundException {

        // Up to API 26 the Uri is resolved to a file path through filePath. Later versions read it
        // as a stream through the ContentResolver.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {

            bitmap = BitmapFactory.decodeFile(filePath(App.getAppContext(), uri));

        } else {

            bitmap = BitmapFactory.decodeStream(App.getAppContext().getContentResolver().openInputStream(uri));
        }

        int w = bitmap.getWidth(), h = bitmap.getHeight();

        boolean isLandscape = w > h;

        double width = isLandscape ? (double)w : (double)h;
        double height = isLandscape ? (double)h : (double)w;

        double aspectRatio = width / height;

        int MAX_WIDTH = 1280;

        // For a 4000x3000 landscape image the ratio is 1.333 and MAX_HEIGHT is 1280 / 1.333 = 960.
        // For a 3000x4000 portrait image the same ratio gives 1280 * 1.333 = 1706.7.
        double MAX_HEIGHT = isLandscape ? (double)MAX_WIDTH  / aspectRatio :  (double)MAX_WIDTH * aspectRatio ;

        DebugLog.concat("size: ", w, " * ", h, " aspectRatio: ").append(aspectRatio).append(" isLandscape : ").append(isLandscape).toString();

        // scale to MAX_WIDTH wide, keeping the aspect ratio
        Bitmap source = bitmap;
        int targetHeight = (int) Math.floor(MAX_HEIGHT);
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Matrix scaleMatrix = new Matrix();
        // Width always becomes 1280 and height becomes targetHeight. So 4000x3000 becomes
        // 1280x960, and 3000x4000 becomes 1280x1706, with its long side above 1280.
        scaleMatrix.postScale((float) MAX_WIDTH / sourceWidth, (float) targetHeight / sourceHeight);
        bitmap = Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, scaleMatrix, false);

        // The long side divided by 1280: 1.0 for the 1280x960 result and 1706 / 1280 = 1.333 for
        // 1280x1706. Only the default orientation case below divides by it.
        final float scale = Math.max(bitmap.getWidth(), bitmap.getHeight())
                / (float) MAX_WIDTH;

        // Before layout the cropper width is 0, so the zoom is set on the first pre-draw instead,
        // and the listener removes itself so it runs once. A cropper 1080 pixels wide gets 1080 *
        // 2 / 1280 = 1.6875.
        if (cropper.getWidth() != 0) {

            cropper.setMaxZoom(cropper.getWidth() * 2 / (float) MAX_WIDTH);
        } else {

            cropper.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    cropper.getViewTreeObserver().removeOnPreDrawListener(this);
                    cropper.setMaxZoom(cropper.getWidth() * 2 / (float) MAX_WIDTH);
                    return true;
                }
            });
        }

        ExifInterface ei = null;
        try {
            // EXIF is read from a stream from API 24 and through filePath below it. Decoding above
            // uses filePath up to API 26, so on API 24 to 26 the two reads take different routes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ei = new ExifInterface(App.getAppContext().getContentResolver().openInputStream(uri));
            } else {
                ei = new ExifInterface(filePath(App.getAppContext(), uri));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        // Tagged images are only turned, not shrunk by scale: a 1280x1706 portrait tagged 90
        // degrees ends up 1706x1280.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                cropper.setImageBitmap(bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                cropper.setImageBitmap(bitmap = rotateBitmap(bitmap, 180.0F));
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                cropper.setImageBitmap(bitmap = rotateBitmap(bitmap, 270.0F));
                break;

            default:
                // Untagged and other orientations are shrunk by scale, so 1280x1706 becomes about
                // 960x1280 while 1280x960 keeps its size.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() / scale), (int)(bitmap.getHeight() / scale), true);
                cropper.setImageBitmap(bitmap);
                break;
        }
    }

    /**
     * Takes the cropper's cut, shows it in the profile image and writes it as a full-quality PNG
     * under a fixed name in the private IMAGE_DIRECTORY_NAME directory, replacing the previous
     * file. It then starts the upload of that file.
     */
    public final void saveCroppedImage(Dialog dialog, CropperView imageview) {

        Bitmap croppedBitmap = imageview.getCroppedBitmap().getBitmap();

        // The dialog is dismissed before the null check, so it closes even when there is nothing
        // to save.
        dialog.dismiss();

        if (croppedBitmap == null) return;

        holder.profileImage.setImageBitmap(croppedBitmap);

        try {
            File mediaStorageDir = getActivity().getDir(IMAGE_DIRECTORY_NAME, Context.MODE_PRIVATE);
            // Create the storage directory if it does not exist
            mediaStorageDir.mkdir();


            File myPath = null;
            try {
                myPath = new File(mediaStorageDir, "liveplus_img.png");
            } catch (Exception e) {
                e.printStackTrace();
            }

            FileOutputStream fos = new FileOutputStream(myPath);
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            // The stream is closed before the upload reads the file. If opening or closing the
            // file throws, no upload starts and the error is only printed.
            fos.close();

            String path = myPath.getAbsolutePath();

            imageFile = new File(path);

            // From here upload progress is shown by progressLayout, which ImageUploadListener
            // toggles.
            holder.imageProgressLayout.setVisibility(View.GONE);

            // The listener ties the upload to this fragment, so its result reaches uploading,
            // uploadedImageName and updateProfile.
            VideoUploader.withListener(new ImageUploadListener(EditProfileFragment.this))
                    .upload(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without storage read permission it only asks for it, and onRequestPermissionsResult calls
     * this again once the permission is granted. With the permission it opens a chooser for
     * openable images and waits for REQUEST_CODE_TAKE_FROM_GALLERY.
     */
    public final void openGallery() {
        int granted = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean hasPermission = (granted == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            // Asked through the fragment, so the answer comes back to onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_GRANTED_TO_OPEN_MEDIA);
            return;
        }

        Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.setType("image/*");
        chooseFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);

        Intent intent = Intent.createChooser(chooseFile, "Select File");
        startActivityForResult(intent, REQUEST_CODE_TAKE_FROM_GALLERY, null);
    }

    public static void launchGallery(EditProfileFragment fragment) {
        fragment.openGallery();
    }

    /** A copy of the bitmap turned clockwise by the given degrees. */
    public static Bitmap rotateBitmap(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** The file path behind a file or media-store Uri, or null when it has none. */
    public static String filePath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        android.database.Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        // Content Uris read the DATA column of the first row. The cursor is closed in finally even
        // if getColumnIndexOrThrow throws.
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
        } finally {
            cursor.close();
        }
    }


    /**
     * Only PERMISSION_GRANTED_TO_OPEN_MEDIA is matched by code. Any other request code falls
     * through to the camera path below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_GRANTED_TO_OPEN_MEDIA) {
            // Exactly one granted result is needed, matching the single permission asked in
            // openGallery; otherwise a toast is shown and nothing opens.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
                return;
            } else {
                AppUtils.showToast(R.string.str_toast_permission_granted);
                return;
            }
        }

        // With storage permissions, the camera is started with EXTRA_OUTPUT pointing at
        // avatarFileName, the file that onActivityResult reads back. If hasAnyPermission is true a
        // toast is shown; otherwise the permissions are requested.
        if (permissionHelper.hasStoragePermissions()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            imageUri = AppUtils.getUriForFile(
                    new File(App.getAppContext().getFilesDir(), avatarFileName)
            );
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            // Without a camera app, the error is only printed.
            try {
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_TAKE_FROM_CAMERA, null);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        } else if (permissionHelper.hasAnyPermission()) {

            AppUtils.showToast(R.string.str_toast_storage_permission);

        } else {
            permissionHelper.requestPermissions();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Changes the soft input mode of the host activity's window: the keyboard starts hidden
        // and the window pans rather than resizes.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // holder is built first because everything below, the click handlers and the crop flow all
        // reach the views through it.
        holder = new EditProfileFragment.ViewHolder(inflater.inflate(R.layout.editprofile, container, false));

        optionsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, imageSourceOptions);
        dialogBuilder = new AlertDialog.Builder(getActivity());

        permissionHelper = new PermissionHelper(getActivity());

        // Loads the stored profile image into the circle view, fitted and center-cropped, showing
        // the avatar drawable until it arrives.
        RequestCreator imageRequest = App.getImageLoader().load(App.getPreferences().getProfileImage());
        imageRequest.placeholder(R.drawable.ic_avatar);
        imageRequest.fit();
        imageRequest.centerCrop();
        imageRequest.into(holder.profileImage, null);


        String firstName = App.getPreferences().getFirstName();
        String lastName = App.getPreferences().getLastName();
        countryCode = App.getPreferences().getCountry();
        String state = App.getPreferences().getState();
        String userName = App.getPreferences().getUserName();


        holder.firstNameField.setText(AppUtils.toDisplayText(firstName));
        holder.lastNameField.setText(AppUtils.toDisplayText(lastName));
        holder.userNameView.setText(userName);


        // Country and state are filled in only when both are stored; otherwise both stay blank,
        // and updateProfile asks for them.
        if (!countryCode.isEmpty() && !state.isEmpty()) {

            String countryName = "";

            for (Country country : Country.getAll()) {

                // A stored value longer than two characters is matched against country names, and
                // any value is also matched against codes, ignoring case. A two-letter code
                // therefore matches by code only. No match leaves the country view empty, while
                // countryCode keeps the stored value.
                if (
                        (countryCode.length() > 2 && country.name.equalsIgnoreCase(countryCode)) ||
                                country.getCode().equalsIgnoreCase(countryCode)) {
                    countryName = country.name;
                    break;
                }
            }

            holder.countryView.setText(countryName);
            holder.stateField.setText(AppUtils.toDisplayText(state));
        }


        return holder.rootView;
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while the root view still exists.
        AppUtils.hideKeyboard(holder.rootView);
        super.onDestroyView();
    }

    /**
     * Finds the form views, routes the back, country, update and camera clicks to onClick, and
     * builds the country picker. It writes countryPicker and, through the picker listener,
     * countryCode on the outer fragment.
     */
    public class ViewHolder implements View.OnClickListener {

        public final View rootView;

        public CompatImageView backButton;
        public CircularImageView profileImage;
        public CompatEditText firstNameField;
        public CompatEditText lastNameField;
        public CompatTextView countryView;
        public CompatEditText stateField;
        public CompatTextView updateButton;
        public RelativeLayout cameraLayout;
        public RelativeLayout progressLayout;
        public RelativeLayout imageProgressLayout;
        public CompatTextView userNameView;


        public ViewHolder(View view) {

            rootView = view;

            backButton = (CompatImageView) view.findViewById(R.id.ed_prof_back);
            profileImage = (CircularImageView) view.findViewById(R.id.imguser);
            firstNameField = (CompatEditText) view.findViewById(R.id.firstname);
            lastNameField = (CompatEditText) view.findViewById(R.id.lastname);
            countryView = (CompatTextView) view.findViewById(R.id.country);
            stateField = (CompatEditText) view.findViewById(R.id.state);
            updateButton = (CompatTextView) view.findViewById(R.id.update_txt);
            cameraLayout = (RelativeLayout) view.findViewById(R.id.camera_rela);
            progressLayout = (RelativeLayout) view.findViewById(R.id.progress_lay);
            ProgressWheel progressWheel = (ProgressWheel) view.findViewById(R.id.img_progress_wheel);
            imageProgressLayout = (RelativeLayout) view.findViewById(R.id.img_progress_wheel_layout);
            userNameView = (CompatTextView) view.findViewById(R.id.txtUserName);


            backButton.setOnClickListener(this);
            countryView.setOnClickListener(this);
            updateButton.setOnClickListener(this);
            cameraLayout.setOnClickListener(this);

            //set up country picker
            CountryPickerDialog dialog = new CountryPickerDialog();

            Bundle dialogArgs = new Bundle();
            dialogArgs.putString("dialogTitle", "Select Country");
            dialog.setArguments(dialogArgs);

            countryPicker = dialog;

            // The picker list is cleared before filling, so it holds the countries from
            // Country.getAll() only once.
            List<Country> countries = new ArrayList<>();

            for (Country country : Country.getAll()) {
                countries.add(country);
            }

            countryPicker.countryList.clear();
            countryPicker.countryList.addAll(countries);

            // A pick updates the shown name and countryCode, which updateProfile sends, then
            // closes the picker.
            countryPicker.selectionListener = new OnCountrySelectedListener() {
                @Override
                public void onCountrySelected(String name, String code, String dialCode) {
                    countryView.setText(name);
                    countryCode = code;
                    countryPicker.dismiss();
                }
            };

        }

        @Override
        public void onClick(View view) {


            switch (view.getId()) {

                case R.id.ed_prof_back:

                    // The keyboard is hidden from the focused view, if there is one, before the
                    // fragment is popped.
                    View v = getActivity().getCurrentFocus();
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;

                case R.id.update_txt:
                    updateProfile(EditProfileFragment.this);
                    break;

                case R.id.camera_rela:

                    // Each tap sets the options adapter on the shared builder again and shows a
                    // new dialog; AvatarClickListener receives the tapped row.
                    dialogBuilder.setAdapter(optionsAdapter, new AvatarClickListener(EditProfileFragment.this));
                    dialogBuilder.create().show();
                    break;


                case R.id.country:
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    countryPicker.show(fm, "COUNTRY_PICKER");
                    break;
            }
        }
    }

    /**
     * Static so that ImageUploadListener can call it after an upload. The checks run in order:
     * first name, last name, country text, state, then the upload flag. The first check that fails
     * shows its toast, and nothing is sent. Names and state are trimmed; countryCode and
     * uploadedImageName are sent as held, and EditProfileCallback gets the reply.
     */
    public static void updateProfile(EditProfileFragment fragment) {

        if (DebugLog.isEmpty(fragment.holder.firstNameField)) {
            //show toast
            AppUtils.showToast(R.string.str_toast_enter_first_name);
            return;
        } else if (DebugLog.isEmpty(fragment.holder.lastNameField)) {

            AppUtils.showToast(R.string.str_toast_enter_last_name);
            return;
        } else if (fragment.holder.countryView.getText().toString().isEmpty()) {

            AppUtils.showToast(R.string.str_toast_enter_country);
            return;
        } else if (DebugLog.isEmpty(fragment.holder.stateField)) {

            AppUtils.showToast(R.string.str_toast_enter_state);
            return;
        } else if (fragment.uploading) {

            AppUtils.showToast(R.string.str_toast_wait_image_upload);
            return;
        }

        new EditProfileRequest(
                App.getPreferences().getUserId(),
                App.getPreferences().getAccessToken(),
                fragment.holder.firstNameField.getText().toString().trim(),
                fragment.holder.lastNameField.getText().toString().trim(),
                fragment.holder.stateField.getText().toString().trim(),
                fragment.countryCode,
                fragment.uploadedImageName
        )
                .execute(new EditProfileCallback(fragment));
    }
}
