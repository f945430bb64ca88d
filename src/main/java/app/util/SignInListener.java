package app.util;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Once the task completes, starts one of three sign-in intents, all with request code 100, so the
 * result handler must check for 100.
 */
public class SignInListener implements c.f.a.d.o.c_2<Void> {

        public final SignInHelper activity;
    public SignInListener(final SignInHelper signInHelper) {
        this.activity = signInHelper;
    }
        @Override
        public void onComplete(c.f.a.d.o.g_2<Void> task) {
            c.f.a.d.b.a.d.a_2 client = activity.client;
            Context context = client.a;
            int OPTIONAL_PROVIDER_INTERNAL = 1;
            // The value from client.d() is shifted down by one to index the table.
            switch (c.f.a.d.b.a.d.h_2.a[client.d() - OPTIONAL_PROVIDER_INTERNAL]) {
                case 1:
                    GoogleSignInOptions options = client.d;
                    c.f.a.d.b.a.d.c.h_2.a.a("getFallbackSignInIntent()");
                    Intent intent =  c.f.a.d.b.a.d.c.h_2.a(context, options);
                    // This branch and the default differ only in the action set on the intent. The
                    // middle case uses the intent unchanged.
                    intent.setAction("com.google.android.gms.auth.APPAUTH_SIGN_IN");
                    activity.activity.startActivityForResult(intent, 100);
                    break;
                case 2:
                    activity.activity.startActivityForResult(c.f.a.d.b.a.d.c.h_2.a(context, client.d), 100);
                    break;
                default:
                    GoogleSignInOptions options1 = client.d;
                    c.f.a.d.b.a.d.c.h_2.a.a("getNoImplementationSignInIntent()");
                    Intent intent1 =  c.f.a.d.b.a.d.c.h_2.a(context, options1);
                    intent1.setAction("com.google.android.gms.auth.NO_IMPL");
                    activity.activity.startActivityForResult(intent1, 100);
                    break;
            }

        }
    }
