// Stand-in of Google Sign-In's GoogleSignIn (play-services-auth is not served here), not the real thing.
// The account comes from the stand-in sign-in screen (internal.SignInHubActivity), which answers with the
// account that -Dstandin.google.account names, or cancels.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public final class GoogleSignIn {

    /** Status code of a sign-in the user cancelled (GoogleSignInStatusCodes.SIGN_IN_CANCELLED). */
    static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        if (options == null) throw new NullPointerException("options");
        return new GoogleSignInClient(activity, options);
    }

    /** The account of the sign-in screen's result, or an ApiException with its status. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(SignInHubActivity.EXTRA_ID)) {
            int code = data == null ? 8 : data.getIntExtra(SignInHubActivity.EXTRA_STATUS, SIGN_IN_CANCELLED);
            return Tasks.forException(new ApiException(new Status(code)));
        }
        String id = data.getStringExtra(SignInHubActivity.EXTRA_ID);
        String name = data.getStringExtra(SignInHubActivity.EXTRA_NAME);
        String email = data.getStringExtra(SignInHubActivity.EXTRA_EMAIL);
        String picture = data.getStringExtra(SignInHubActivity.EXTRA_PICTURE);
        String given = name, family = null;
        int space = name == null ? -1 : name.indexOf(' ');
        if (space > 0) {
            given = name.substring(0, space);
            family = name.substring(space + 1);
        }
        // Same-package access to the served class's constructor: (version, id, idToken, email, displayName,
        // photoUrl, serverAuthCode, expirationSecs, obfuscatedIdentifier, grantedScopes, givenName, familyName).
        GoogleSignInAccount account = new GoogleSignInAccount(3, id, null, email, name,
                picture == null || picture.isEmpty() ? null : Uri.parse(picture), null,
                System.currentTimeMillis() / 1000 + 3600, id, new ArrayList<>(), given, family);
        // The account never carries an ID token, server auth code or granted scopes, whatever the
        // options asked for, unlike the real client, which returns an ID token when requestIdToken
        // was set.
        return Tasks.forResult(account);
    }
}
