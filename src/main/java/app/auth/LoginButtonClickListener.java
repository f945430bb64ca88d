/*
 * Handles a click on the login screen by signing the sign-in helper's client out. When that
 * sign-out task completes, a SignInListener built on the same helper runs, bound to the helper's
 * activity.
 */
package app.auth;

import android.view.View;

import app.util.SignInHelper;
import app.util.SignInListener;

import com.fenleto.liveplus.activity.LoginActivity;

public class LoginButtonClickListener implements View.OnClickListener{
    public final LoginActivity activity;
    public LoginButtonClickListener(LoginActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(View v) {
        SignInHelper helper = activity.googleSignInHelper;
        helper.client.signOut().addOnCompleteListener(helper.activity, new SignInListener(helper));
    }
}
