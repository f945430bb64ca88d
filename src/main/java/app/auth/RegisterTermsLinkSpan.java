/*
 * Clickable span on the register screen that opens WebViewPrivacyActivity with the privacy policy
 * address as the urlContent extra. Start failures are caught and printed. Drawing adds an
 * underline and blue color on top of the parent style.
 */
package app.auth;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.fenleto.liveplus.activity.RegisterActivity;
import com.fenleto.liveplus.activity.WebViewPrivacyActivity;

public class RegisterTermsLinkSpan extends ClickableSpan {
    public final RegisterActivity activity;

    public RegisterTermsLinkSpan(RegisterActivity activity){this.activity=activity;}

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
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
        ds.setColor(Color.BLUE);
    }
}
