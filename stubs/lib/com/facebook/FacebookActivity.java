// Stand-in of the Facebook login screen (the SDK is not served here), not the real thing. Started for result by
// LoginManager; answers at once with the account that the system property standin.facebook.account names
// ("id,name,email[,pictureUrl]", read when the screen starts), or cancels when unset.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    public static final String EXTRA_ID = "standin.facebook.id";
    public static final String EXTRA_NAME = "standin.facebook.name";
    public static final String EXTRA_EMAIL = "standin.facebook.email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("standin.facebook.account", "").trim();
        if (account.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            String[] parts = account.split(",", -1);
            Intent data = new Intent();
            data.putExtra(EXTRA_ID, parts[0].trim());
            data.putExtra(EXTRA_NAME, parts.length > 1 ? parts[1].trim() : "");
            data.putExtra(EXTRA_EMAIL, parts.length > 2 ? parts[2].trim() : "");
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
