// Stand-in of Google's sign-in screen (play-services-auth is not served here), not the real thing. Started for
// result by GoogleSignInClient.getSignInIntent(); answers at once with the account that the system property
// standin.google.account names ("id,name,email,pictureUrl", read when the screen starts), or cancels when unset.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_ID = "standin.google.id";
    public static final String EXTRA_NAME = "standin.google.name";
    public static final String EXTRA_EMAIL = "standin.google.email";
    public static final String EXTRA_PICTURE = "standin.google.picture";
    public static final String EXTRA_STATUS = "standin.google.status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("standin.google.account", "").trim();
        Intent data = new Intent();
        if (account.isEmpty()) {
            data.putExtra(EXTRA_STATUS, 12501);
            setResult(RESULT_CANCELED, data);
        } else {
            String[] parts = account.split(",", -1);
            data.putExtra(EXTRA_ID, parts[0].trim());
            data.putExtra(EXTRA_NAME, parts.length > 1 ? parts[1].trim() : "");
            data.putExtra(EXTRA_EMAIL, parts.length > 2 ? parts[2].trim() : "");
            data.putExtra(EXTRA_PICTURE, parts.length > 3 ? parts[3].trim() : "");
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
