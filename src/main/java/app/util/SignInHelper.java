/*
 * Wraps Google Sign-In for one activity. The constructor builds a client that requests the user's
 * email and id, and handleSignInResult turns the returned intent into a call to the
 * GoogleSignInListener. The listener receives either an account with a null error or a null
 * account with the ApiException.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;

import app.types.GoogleSignInListener;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class SignInHelper
{
    public Activity activity;
    public GoogleSignInClient client;
    public GoogleSignInListener listener;

    public SignInHelper(Activity activity, GoogleSignInListener listener)
    {
        this.activity = activity;
        this.listener = listener;

        // DEFAULT_SIGN_IN is the base configuration; requestEmail and requestId add the email
        // address and the user id to the account that is returned.
        GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gso.requestEmail();
        gso.requestId();

        GoogleSignInOptions googleSignInOptions = gso.build();

        client = GoogleSignIn.getClient(this.activity, googleSignInOptions);
    }

    public void handleSignInResult(int requestCode, Intent data)
    {
        // Only request code 100 with a non-null intent is handled; anything else returns without
        // calling the listener.
        if (requestCode == 100 && data != null) {
            try {
                // The task holds the account only when the sign-in succeeded and an account is
                // present; otherwise it holds the sign-in's failure status.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (listener != null)
                        listener.onGoogleSignInResult(account, null);
                } catch (ApiException e) {
                    if (listener != null)
                        listener.onGoogleSignInResult(null, e);
                }
            } catch (Exception e) {
                // Other failures are only printed, and the listener is not called.
                e.printStackTrace();
            }
        }
    }
}
