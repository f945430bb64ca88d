/*
 * Collects the sign-up form and submits it. onCreate binds the fields, sets up the country picker,
 * whose RegisterSelectionListener fills countryCode, and links the terms and policy words in the
 * privacy line. Tapping the avatar opens a picker. onActivityResult scales the chosen picture,
 * saves it and starts its upload; RegisterUploadListener sets isUploading and uploadedImage
 * meanwhile. Sign-up runs validate and then sends RegisterRequest with the trimmed fields,
 * countryCode and uploadedImage, and RegisterResponseListener handles the reply. Back and the
 * login link both start a new login task.
 */
package com.fenleto.liveplus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.RegisterPrivacyLinkSpan;
import app.auth.RegisterResponseListener;
import app.auth.RegisterSelectionListener;
import app.auth.RegisterTermsLinkSpan;
import app.auth.RegisterUploadListener;
import app.net.RegisterRequest;
import app.util.AppUtils;
import app.util.VideoUploader;
import app.util.country.CountryPickerDialog;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Sign-up screen: name, user name, e-mail, password, country and state, with an optional picture
 * that is uploaded as soon as it is chosen. Back returns to a fresh login screen.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The request code that ties onActivityResult to the image picker started in onClick.
     */
    public static final int REQUEST_PICK_IMAGE = 200;

    public CompatEditText firstNameField, lastNameField, userNameField, emailField, passwordField, confirmField, stateField;
    public CompatTextView countryField, signupButton, loginLink;
    public ImageView avatarImage;
    public TextView privacyText;
    public RelativeLayout progressLayout;
    public CountryPickerDialog countryPicker;
    /** ISO code of the picked country; "" until one is picked. */
    public String countryCode = "";
    /** Set by RegisterUploadListener while the picture uploads. */
    public boolean isUploading;
    /** The uploaded picture's address, sent as profile_pic; "" without a picture. */
    public String uploadedImage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any AppUtils call made later in onCreate.
        AppUtils.init(this);
        setContentView(R.layout.activity_register);
        firstNameField = findViewById(R.id.first_name);
        lastNameField = findViewById(R.id.last_name);
        userNameField = findViewById(R.id.user_name);
        emailField = findViewById(R.id.email_address);
        passwordField = findViewById(R.id.password);
        confirmField = findViewById(R.id.confirm_password);
        stateField = findViewById(R.id.state);
        countryField = findViewById(R.id.country);
        signupButton = findViewById(R.id.signup_txt);
        loginLink = findViewById(R.id.login_link);
        avatarImage = findViewById(R.id.avatar);
        privacyText = findViewById(R.id.privacyTxt1);
        progressLayout = findViewById(R.id.progress_lay);

        countryPicker = new CountryPickerDialog();
        Bundle dialogArgs = new Bundle();
        dialogArgs.putString("dialogTitle", getString(R.string.auth_select_country));
        // The picker reads its title from the "dialogTitle" argument.
        countryPicker.setArguments(dialogArgs);
        countryPicker.selectionListener = new RegisterSelectionListener(this);

        // The terms and policy words of the privacy line open the privacy page.
        String privacyContent = AppUtils.getString(R.string.intro_privacy_content);
        String termsWord = AppUtils.getString(R.string.intro_terms_word);
        String policyWord = AppUtils.getString(R.string.intro_policy_word);
        int startTerm = privacyContent.toLowerCase().lastIndexOf(termsWord.toLowerCase());
        int startPolicy = privacyContent.toLowerCase().lastIndexOf(policyWord.toLowerCase());
        SpannableString spannableString = new SpannableString(privacyContent);
        spannableString.setSpan(new RegisterTermsLinkSpan(this), startTerm, startTerm + termsWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RegisterPrivacyLinkSpan(this), startPolicy, startPolicy + policyWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setText(spannableString);
        // Without the link movement method the spans would be drawn but taps would not reach them.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        countryField.setOnClickListener(this);
        signupButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        openLogin();
    }

    public void openLogin() {
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        // Clearing the task drops this screen and any earlier ones, so Back from login cannot
        // return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.country) {
            countryPicker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
        } else if (id == R.id.login_link) {
            openLogin();
        } else if (id == R.id.avatar) {
            Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
            chooseFile.setType("image/*");
            chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
            // Shows a chooser over any app that can open an image.
            startActivityForResult(Intent.createChooser(chooseFile, getString(R.string.auth_add_photo)), REQUEST_PICK_IMAGE);
        } else if (id == R.id.signup_txt) {
            AppUtils.hideKeyboard(signupButton);
            // The request is sent only after every check passes. The fields go out trimmed, with
            // uploadedImage empty when no picture was uploaded.
            if (validate()) {
                new RegisterRequest(text(firstNameField), text(lastNameField), text(userNameField), text(emailField),
                        text(passwordField), countryCode, text(stateField), uploadedImage)
                        .execute(new RegisterResponseListener(this));
            }
        }
    }

    /** The picked picture is scaled, saved as one PNG and uploaded. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or an empty result leaves the current picture and
        // upload state as they are.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            Uri uri = data.getData();
            InputStream input = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (input != null) input.close();
            // Content that does not decode as an image is ignored.
            if (bitmap == null) return;
            // Scaled to 250 by 250 before showing and saving, so only the small version is
            // uploaded.
            Bitmap avatar = AppUtils.resizeBitmap(bitmap, 250, 250);
            avatarImage.setImageBitmap(avatar);
            // The same private file is overwritten on each pick, so only the latest picture is
            // stored.
            File file = new File(getDir("LivePlus", 0), "liveplus_img.png");
            FileOutputStream out = new FileOutputStream(file);
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Sign-up is blocked by validate while this upload runs (isUploading).
            VideoUploader.withListener(new RegisterUploadListener(this)).upload(file);
        } catch (Exception e) {
            // Any read, write or upload start failure is only printed; the form stays usable
            // without a picture.
            e.printStackTrace();
        }
    }

    /** Checks the fields in screen order and toasts the first problem. */
    public boolean validate() {
        // The first failing check shows its toast and returns false, so only one problem is
        // reported per tap.
        if (TextUtils.isEmpty(text(firstNameField))) {
            AppUtils.showToast(R.string.str_toast_enter_first_name);
        } else if (TextUtils.isEmpty(text(lastNameField))) {
            AppUtils.showToast(R.string.str_toast_enter_last_name);
        } else if (TextUtils.isEmpty(text(userNameField))) {
            AppUtils.showToast(R.string.auth_toast_enter_user_name);
        } else if (TextUtils.isEmpty(text(emailField))) {
            AppUtils.showToast(R.string.str_toast_pls_enter_email_id);
        } else if (!AppUtils.isValidEmail(text(emailField))) {
            AppUtils.showToast(R.string.str_toast_pls_enter_valid_email_id);
        } else if (TextUtils.isEmpty(text(passwordField))) {
            AppUtils.showToast(R.string.str_toast_enter_password);
        } else if (text(passwordField).length() < 6) {
            AppUtils.showToast(R.string.str_toast_minimum_pass);
        } else if (TextUtils.isEmpty(text(confirmField))) {
            AppUtils.showToast(R.string.str_toast_enter_confirm_password);
        } else if (!text(passwordField).equals(text(confirmField))) {
            AppUtils.showToast(R.string.str_toast_did_not_match);
        } else if (TextUtils.isEmpty(countryCode)) {
            AppUtils.showToast(R.string.str_toast_enter_country);
        } else if (TextUtils.isEmpty(text(stateField))) {
            AppUtils.showToast(R.string.str_toast_enter_state);
        } else if (isUploading) {
            AppUtils.showToast(R.string.str_toast_wait_image_upload);
        } else {
            return true;
        }
        return false;
    }

    public static String text(TextView field) {
        // A field holding only spaces counts as empty. Passwords are trimmed the same way before
        // they are compared and sent.
        return field.getText().toString().trim();
    }
}
