/*
 * Lets a user request a password reset for an email address. onCreate sizes the header image to
 * the screen width at a 4:3 ratio and routes clicks on the submit and back views to onClick.
 * Submit hides the keyboard and runs validateEmail, and only when that passes does it send a
 * ForgotPasswordRequest whose outcome goes to a ForgotPasswordListener built on this activity.
 * Both the back view and the system back key start LoginActivity in a fresh task.
 */
package com.fenleto.liveplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.net.ForgotPasswordRequest;
import app.auth.ForgotPasswordListener;
import app.util.AppUtils;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatEditText;
import com.fenleto.liveplus.ui.CompatTextView;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener {

    public ImageView topBackground;
    public CompatTextView submitButton;
    public CompatTextView backButton;
    public CompatEditText emailField;
    public RelativeLayout progressLayout;

    @Override
    public void onBackPressed() {
        // Instead of calling super, this starts LoginActivity with NEW_TASK and CLEAR_TASK, so the
        // current task, this screen included, is cleared and login becomes its only activity.
        // NO_ANIMATION suppresses the transition.
        Intent intent = new Intent(ForgotPassword.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bck_log) {
            Intent intent = new Intent(ForgotPassword.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (id == R.id.submit_txt) {
            AppUtils.hideKeyboard(submitButton);
            if (validateEmail()) {
                // The address is trimmed before it is sent.
                ForgotPasswordRequest request = new ForgotPasswordRequest(emailField.getText().toString().trim());
                request.execute(new ForgotPasswordListener(ForgotPassword.this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppUtils.init runs before getScreenWidth is read below.
        AppUtils.init(ForgotPassword.this);
        setContentView(R.layout.activity_forgot);
        topBackground = findViewById(R.id.top_bg);
        // Both operands are doubles so the ratio is not truncated; on a 1080 px wide screen the
        // height is floor(1080 / 1.333...) = 810.
        double size = (double) 4 / (double) 3;
        int width = AppUtils.getScreenWidth();
        int height = (int) Math.floor(AppUtils.getScreenWidth() / size);
        topBackground.getLayoutParams().width = width;
        topBackground.getLayoutParams().height = height;
        submitButton = findViewById(R.id.submit_txt);
        backButton = findViewById(R.id.bck_log);
        emailField = findViewById(R.id.email_address);
        progressLayout = findViewById(R.id.progress_lay);
        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Blank means empty after trimming. Either failing case shows its own toast and moves focus
     * back to the field before returning false.
     */
    public boolean validateEmail() {
        if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
            AppUtils.showToast(R.string.str_toast_pls_enter_email_id);
            emailField.requestFocus();
            return false;
        } else if (!AppUtils.isValidEmail(emailField.getText().toString())) {
            AppUtils.showToast(R.string.str_toast_pls_enter_valid_email_id);
            emailField.requestFocus();
            return false;
        }
        return true;
    }

}
