package app.util;

import android.app.Activity;
import android.content.Intent;

import b.y.w;

import app.types.GoogleSignInListener;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

/**
 * Builds one sign-in client per activity and turns a returned sign-in intent into at most one
 * listener call.
 */
public class SignInHelper
{
    public Activity activity;
    public c.f.a.d.b.a.d.a_2 client;
    public GoogleSignInListener listener;

    public SignInHelper(Activity activity, GoogleSignInListener listener)
    {
        this.activity = activity;
        this.listener = listener;

        GoogleSignInOptions.a_2 gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.q);
        gso.a.add(GoogleSignInOptions.m);
        gso.b();

        GoogleSignInOptions googleSignInOptions = gso.a();

        w.a(googleSignInOptions);
        client = new c.f.a.d.b.a.d.a_2(this.activity, googleSignInOptions);
    }

    public void handleSignInResult(int requestCode, Intent data)
    {
        // Only request code 100 with a non-null intent is handled; anything else returns without
        // calling the listener.
        if (requestCode == 100 && data != null) {
            try {
                c.f.a.d.b.a.d.b_2 result = c.f.a.d.b.a.d.c.h_2.a(data);
                GoogleSignInAccount acct = result.b();
                // The task holds the account only when result.b.b() is true and an account is
                // present; otherwise it is built from result.b.
                c.f.a.d.o.g_2<GoogleSignInAccount> task = result.b.b() && acct != null
                        ? c.f.a.d.e.q.f_2.c(acct)
                        : c.f.a.d.e.q.f_2.a(w.a(result.b));
                try {
                    GoogleSignInAccount account = task.a(ApiException.class);
                    // A null listener drops the result silently.
                    if (listener != null)
                        listener.onSignInResult(account, null);
                } catch (ApiException e) {
                    String msg = "signInResult:failed code=" + e.a();
                    if (listener != null)
                        listener.onSignInResult(null, e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
