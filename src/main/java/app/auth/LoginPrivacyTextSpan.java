/*
 * Clickable span on the login screen that opens the privacy policy page in WebViewPrivacyActivity,
 * passing its address as urlContent. Start failures are caught and printed.
 */
package app.auth;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenleto.liveplus.activity.LoginActivity;
import com.fenleto.liveplus.activity.WebViewPrivacyActivity;

public class LoginPrivacyTextSpan extends ClickableSpan {

    public final LoginActivity activity;

    public LoginPrivacyTextSpan(LoginActivity activity){this.activity=activity;}

    public void onClick(View tv) {
        try {
            Intent intent = new Intent(activity, WebViewPrivacyActivity.class);
            intent.putExtra("urlContent", "https://www.vendor.example/en/privacy-policy");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void updateDrawState(TextPaint ds) {
        // super runs first, so the underline and blue color set after it replace the default link
        // look.
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
        ds.setColor(Color.BLUE);
    }
}
