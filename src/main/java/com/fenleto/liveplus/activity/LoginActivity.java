/*
 * Runs the sign-in screen and sends the user down one of three login paths: email and password
 * through LoginRequest, Google through SignInHelper, or Facebook through a LoginButton that is
 * built in code and never added to the layout. Results from the Google and Facebook sign-in
 * screens arrive in onActivityResult, which passes each one to the Facebook CallbackManager and
 * then to the Google helper. A Google account with a photo has that photo downloaded, saved to a
 * fixed file and uploaded before the social login runs; without a photo the login runs at once.
 * The Facebook picture path builds its request from the social* fields, so they must be filled
 * first. Every social login ends in startSocialLogin or an equivalent execute call that reports to
 * SocialLoginCallback.
 */
package com.fenleto.liveplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.auth.FacebookProfileCallback;
import app.auth.LoginButtonClickListener;
import app.auth.LoginAvatarUploadListener;
import app.auth.LoginPrivacyLinkSpan;
import app.auth.LoginPrivacyTextSpan;
import app.auth.LoginResponseListener;
import app.net.SocialLoginRequest;
import app.net.LoginRequest;
import app.types.GoogleSignInListener;
import app.types.LoginPlatform;
import app.util.AppUtils;
import app.util.SignInHelper;
import app.util.VideoUploader;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatTextView;
import com.facebook.FacebookException;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.google.android.gms.tasks.OnSuccessListener;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, GoogleSignInListener {
    public CompatEditText email_txt, password_txt;
    public CompatTextView forgot_txt, login_txt, fb_login_txt;
    public CompatTextView btnLoginWithGPlus;
    public LinearLayout signup_linear;
    /**
     * This class only reads these fields. They must be filled before saveProfileBitmap or
     * uploadProfileImage runs, or the Facebook request carries nulls.
     */
    public String socialId, socialName, socialFirstName, socialLastName, socialEmail;
    public CallbackManager callbackManager;
    public LoginButton fbLoginButton;
    public ImageView topbg;
    /**
     * Overlay shown while the Google photo is fetched. SocialLoginCallback.onLoading also toggles
     * it.
     */
    public RelativeLayout progress_lay;
    public SignInHelper googleSignInHelper;
    public TextView privacy_txt;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The token arrives asynchronously and is stored in preferences when it does. The listener
        // is scoped to this activity, so a token that arrives after the activity stops is not
        // stored here.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                String newToken = ((InstanceIdResult) o).getToken();
                App.getPreferences().setDeviceToken(newToken);
            }
        });

        AppUtils.init(this);
        // Must exist before the LoginButton registers its callbacks below and before any result
        // reaches onActivityResult.
        callbackManager=CallbackManager.Factory.create();
        topbg = findViewById(R.id.top_bg);
        double aspectRatio = (double) 4 / 3; //ratio
        // Size summary; built but not used
        new StringBuilder().append("size: ").append(4).append(" * ").append(3).append(" aspectRatio: ")
                .append(aspectRatio).append(" isLandscape : ").append(true).toString();
        int width = AppUtils.getScreenWidth();
        // The banner fills the screen width at a 4:3 ratio. For example, a width of 1080 gives
        // floor(1080 / 1.333…) = 810.
        int height = (int) Math.floor(AppUtils.getScreenWidth() / aspectRatio);
        topbg.getLayoutParams().width = width;
        topbg.getLayoutParams().height = height;
        btnLoginWithGPlus = findViewById(R.id.btnLoginWithGPlus);
        signup_linear = findViewById(R.id.signup_linear);
        email_txt = findViewById(R.id.email_address);
        password_txt = findViewById(R.id.password);
        forgot_txt = findViewById(R.id.forgot_txt);
        login_txt = findViewById(R.id.login_txt);
        fb_login_txt = findViewById(R.id.fb_login_txt);
        progress_lay = findViewById(R.id.progress_lay);
        email_txt.setFilters(new InputFilter[]{noSpaceFilter});
        privacy_txt = findViewById(R.id.privacyTxt1);
        final String privacyContent = AppUtils.getString(R.string.intro_privacy_content);
        final String termsWord = AppUtils.getString(R.string.intro_terms_word);
        final String policyWord = AppUtils.getString(R.string.intro_policy_word);

        int startTerm = privacyContent.toLowerCase().lastIndexOf(termsWord.toLowerCase());
        int endTerm = termsWord.length() + startTerm;
        int startPolicy = privacyContent.toLowerCase().lastIndexOf(policyWord.toLowerCase());
        int endPolicy = policyWord.length() + startPolicy;

        SpannableString spannableString = new SpannableString(privacyContent);
        LoginPrivacyLinkSpan linkSpan = new LoginPrivacyLinkSpan(this);
        LoginPrivacyTextSpan privacySpan = new LoginPrivacyTextSpan(this);

        spannableString.setSpan(linkSpan, startTerm, endTerm,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, startPolicy, endPolicy,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacy_txt.setText(spannableString);
        // Without this movement method, taps on the text never reach clickable spans.
        privacy_txt.setMovementMethod(LinkMovementMethod.getInstance());

        forgot_txt.setOnClickListener(this);
        login_txt.setOnClickListener(this);
        signup_linear.setOnClickListener(this);
        fb_login_txt.setOnClickListener(this);
        // The Google button gets its own listener object. The account comes back through
        // onGoogleSignInResult, because this activity is passed to SignInHelper as its listener.
        btnLoginWithGPlus.setOnClickListener(new LoginButtonClickListener(this));


        googleSignInHelper = new SignInHelper(this, this);
        // This button is never shown. fb_login_txt triggers it with callOnClick, so the styling
        // below affects only a view that is not on screen.
        fbLoginButton = new LoginButton(this);
        // The "email" permission is what lets the Graph request below return the email field.
        fbLoginButton.setPermissions(Arrays.asList("public_profile", "email"));
        fbLoginButton.registerCallback(callbackManager, fbCallback);
        fbLoginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        fbLoginButton.setText(R.string.str_val_signIn);
        fbLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        // A second callback is registered on the same manager. On success it asks the Graph API
        // for the user's profile fields and passes the reply to FacebookProfileCallback, which is
        // given this handler and, through it, the activity.
        fbLoginButton.registerCallback(callbackManager, new FacebookLoginHandler(this) {
            @Override
            public void onSuccess(Object o) {
                LoginResult loginResult = (LoginResult) o;
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new FacebookProfileCallback(this));
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,email,name,first_name,last_name,birthday,locale");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                e.toString();
            }
        });
    }

    /**
     * Each result is offered to the callback registered for its request code, then to the fallback
     * callback the SDK keeps for that request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hand the result to the Facebook callback registered for this request code
        callbackManager.onActivityResult(requestCode, resultCode, data);

        googleSignInHelper.handleSignInResult(requestCode, data);
    }

    /**
     * Called from fbCallback with the SDK's current token. A null token does nothing.
     */
    public final void handleAccessToken(AccessToken token) {
        if (token != null) {
            String socialId = token.getUserId();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgot_txt:
                startActivity(new Intent(LoginActivity.this, ForgotPassword.class));
                break;
            case R.id.login_txt:
                // The keyboard is hidden before validation, whatever the outcome. With nothing
                // focused there is no window token to use, so the step is skipped.
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                // Email is checked before password, so one tap shows at most one toast. Input that
                // is only whitespace counts as empty, because it is trimmed first.
                if (TextUtils.isEmpty(email_txt.getText().toString().trim())) {
                    AppUtils.showToast(R.string.str_toast_enter_user_name);
                } else if (TextUtils.isEmpty(password_txt.getText().toString().trim())) {
                    AppUtils.showToast(R.string.str_toast_enter_password);
                } else {
                    // Both values are sent trimmed, so a password with leading or trailing spaces
                    // is sent without them.
                    LoginRequest loginRequest = new LoginRequest(email_txt.getText().toString().trim(), password_txt.getText().toString().trim());
                    loginRequest.execute(new LoginResponseListener(this));
                }
                break;
            case R.id.signup_linear:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // Finishing here means Back on the register screen does not return to login. The
                // forgot-password screen keeps this activity on the stack.
                finish();
                break;

            case R.id.fb_login_txt:
                progress_lay.setVisibility(View.GONE);
                // Runs the hidden LoginButton's click handling as if it had been tapped, which
                // starts the SDK login with the permissions set above.
                fbLoginButton.callOnClick();
            default:
                break;
        }
    }

    @Override
    public void onGoogleSignInResult(GoogleSignInAccount data, ApiException e) {
        // A null account only logs the exception if there is one. No toast appears and
        // progress_lay is left as it was.
        if (data != null) {
            final SocialLoginRequest loginRequest = new SocialLoginRequest();
            loginRequest.authType = LoginPlatform.google;
            loginRequest.authId = data.getId();
            loginRequest.firstName = data.getGivenName();
            loginRequest.lastName = data.getFamilyName();
            // If the display name is empty, the username becomes the given name followed by the
            // family name with no separator. For example, "Ann" and "Lee" give "AnnLee".
            String username = TextUtils.isEmpty(data.getDisplayName()) ? (!TextUtils.isEmpty(data.getGivenName()) ? data.getGivenName() : "")
                    + (!TextUtils.isEmpty(data.getFamilyName()) ? data.getFamilyName() : "") : data.getDisplayName();
            // If that is still empty, the username falls back to the part of the email before the
            // first "@", and then to "".
            loginRequest.username = !TextUtils.isEmpty(username) ? username
                    : (!TextUtils.isEmpty(data.getEmail()) ? data.getEmail().split("@")[0] : "");
            loginRequest.email = data.getEmail();
            Uri uri = data.getPhotoUrl();
            // With a photo, the download, save and upload run first. Without one, the request runs
            // at once at the else branch.
            if (uri != null) {
                // Nothing on this path hides the overlay again;
                // SocialLoginCallback.onLoading(false) does.
                progress_lay.setVisibility(View.VISIBLE);
                // The anonymous subclass supplies the download and save steps. The task's fields
                // hold the activity and the pending request, which LoginAvatarUploadListener
                // receives with the task.
                ProfileUploadTask asyncTask = new ProfileUploadTask(LoginActivity.this, loginRequest) {
                    @Override
                    public Bitmap doInBackground(String... params) {
                        // params[0] is the photo URL string passed to execute below.
                        String url = params[0];
                        HttpEntity entity;

                        Bitmap remoteImage = null;
                        try {
                            HttpClient client = new DefaultHttpClient();
                            HttpGet getRequest = new HttpGet(url);
                            try {
                                HttpResponse response = client.execute(getRequest);
                                // Any status other than 200 returns null without reading the body.
                                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                                    return remoteImage;
                                }
                                entity = response.getEntity();
                                if (entity != null) {
                                    InputStream inputStream = null;
                                    try {
                                        inputStream = entity.getContent();
                                        // decodeStream gives null when the bytes are not a
                                        // decodable image.
                                        remoteImage = BitmapFactory.decodeStream(inputStream);
                                    } finally {
                                        if (inputStream != null) {
                                            inputStream.close();
                                        }
                                        // Inside finally, so the connection's content is released
                                        // even when decoding throws.
                                        entity.consumeContent();
                                    }
                                }
                            } catch (Exception e) {
                                // A failing abort is reported by the outer handler
                                getRequest.abort();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return remoteImage;
                    }

                    public void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);

                        // A null bitmap from a failed download throws inside this try, and the
                        // login then goes on without the photo, as does a failed file write.
                        try {
                            // getDir creates the directory if needed. Mode 0 is MODE_PRIVATE, and
                            // the file name is fixed, so each save overwrites the previous avatar.
                            File strDir = LoginActivity.this.getDir("LivePlus", 0);
                            strDir.mkdir();
                            File file = new File(strDir, "liveplus_img.png");
                            FileOutputStream fOut = new FileOutputStream(file);
                            // PNG is lossless, so the quality value 100 has no effect.
                            result.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.close();
                            String path = file.getAbsolutePath();
                            File imageFile = new File(path);
                            // The listener is given this task so that it can reach loginData and
                            // finish the login after the upload.
                            VideoUploader.withListener(new LoginAvatarUploadListener(this)).upload(imageFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            startSocialLogin(loginRequest);
                        } catch (IOException e) {
                            e.printStackTrace();
                            startSocialLogin(loginRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
                            startSocialLogin(loginRequest);
                        }
                    }

                };
                asyncTask.execute(uri.toString());
            } else {
                // Same as startSocialLogin: the request runs directly, with no avatar step.
                loginRequest.execute(new SocialLoginCallback(LoginActivity.this));
            }
        } else {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    public FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            progress_lay.setVisibility(View.GONE);
            loginResult.getAccessToken();
            // Uses the SDK's current token rather than the one in loginResult. The SDK sets the
            // current token on a successful login.
            handleAccessToken(AccessToken.getCurrentAccessToken());
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {

        }
    };

    /**
     * Writes the bitmap to one fixed file in app-private storage, overwriting the previous avatar,
     * then uploads it. On any failure (a null bitmap too) the login goes on without the picture.
     */
    public final void saveProfileBitmap(Bitmap bitmap) {

        try {
            // The same fixed file as the Google path, so the two paths share one avatar file.
            File strDir = this.getDir("LivePlus", 0);
            strDir.mkdir();
            File file = new File(strDir, "liveplus_img.png");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
            String path = file.getAbsolutePath();
            File imageFile = new File(path);
            // The login itself starts from the upload listener, not from here.
            uploadProfileImage(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The last three constructor arguments are empty here. On success, uploadProfileImage
            // puts the uploaded path in the last one.
            startSocialLogin(new SocialLoginRequest(socialId, LoginPlatform.facebook, socialFirstName, socialLastName, socialName, socialEmail, "", "", ""));
        } catch (IOException e) {
            e.printStackTrace();
            startSocialLogin(new SocialLoginRequest(socialId, LoginPlatform.facebook, socialFirstName, socialLastName, socialName, socialEmail, "", "", ""));
        } catch (Exception e) {
            e.printStackTrace();
            startSocialLogin(new SocialLoginRequest(socialId, LoginPlatform.facebook, socialFirstName, socialLastName, socialName, socialEmail, "", "", ""));
        }

    }

    /**
     * On a successful upload, starts a Facebook social login with the uploaded path as the avatar.
     * socialId and the other social* fields must already be set by then. Start and progress do
     * nothing; a failed upload starts the login without the picture.
     */
    public final void uploadProfileImage(File avatar) {

        VideoUploader.withListener(new VideoUploader.UploadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String path) {
                SocialLoginRequest loginRequest = new SocialLoginRequest(socialId, LoginPlatform.facebook,
                        socialFirstName, socialLastName, socialName, socialEmail,
                        "", "", path);
                startSocialLogin(loginRequest);

            }

            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The status code, headers and body are dropped; an empty path is passed as the
                // avatar.
                onSuccess("");
            }
        }).upload(avatar);
    }

    /**
     * The Facebook login callback: carries this activity to FacebookProfileCallback.
     */
    public abstract static class FacebookLoginHandler implements FacebookCallback {
        public final LoginActivity activity;

        public FacebookLoginHandler(LoginActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * The Google avatar download: carries this activity and the pending social login to
     * LoginAvatarUploadListener.
     */
    public abstract static class ProfileUploadTask extends AsyncTask<String, Integer, Bitmap> {
        public final LoginActivity activity;
        public final SocialLoginRequest loginData;

        public ProfileUploadTask(LoginActivity activity, SocialLoginRequest loginData) {
            this.activity = activity;
            this.loginData = loginData;
        }
    }

    /**
     * Performs the same download as the Google task, but hands the bitmap to saveProfileBitmap, so
     * it serves the Facebook path that reads the social* fields. Being an inner class, it holds a
     * reference to this activity until it completes.
     */
    public class ProfileImageTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        public Bitmap doInBackground(String... params) {
            String url = params[0];
            HttpEntity entity;
            Bitmap remoteImage = null;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet getRequest = new HttpGet(url);
                try {
                    HttpResponse response = client.execute(getRequest);
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        return remoteImage;
                    }
                    entity = response.getEntity();
                    if (entity != null) {
                        InputStream inputStream = null;
                        try {
                            inputStream = entity.getContent();
                            remoteImage = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            entity.consumeContent();
                        }
                    }
                } catch (Exception e) {
                    // A failing abort is reported by the outer handler
                    getRequest.abort();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return remoteImage;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // A null bitmap makes the compress call in saveProfileBitmap throw. That is caught
            // there, and the login starts without a picture.
            saveProfileBitmap(result);
        }
    }

    /**
     * Rejects only a trailing whitespace character in the inserted text; null keeps the input as
     * typed. Typing a space (source " ") returns "", so the space is refused. Pasting "ab " gives
     * "ab", but pasting "a b" is kept whole, because only the last character is checked. Deletions
     * have an empty source and pass through.
     */
    public InputFilter noSpaceFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.length() > 0 && Character.isWhitespace(source.charAt(end - 1))) {
                return source.subSequence(0, end - 1);
            }
            return null;
        }
    };

    /**
     * The Facebook fallbacks, the upload success path and LoginAvatarUploadListener route here, so
     * every such login reports to the same callback.
     */
    public final void startSocialLogin(SocialLoginRequest loginRequest) {
        loginRequest.execute(new SocialLoginCallback(LoginActivity.this));
    }
}
