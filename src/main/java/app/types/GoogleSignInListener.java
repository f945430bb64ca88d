/*
 * Both outcomes arrive through one method, so an implementation must check which of its two
 * arguments it was given.
 */
package app.types;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

/**
 * Receives the outcome of a Google sign-in: the account, or the exception the sign-in ended with.
 */
public interface GoogleSignInListener {
    void onGoogleSignInResult(GoogleSignInAccount account, ApiException error);
}
