/*
 * Checks the change-password form and sends the change request. On a click it hides the keyboard,
 * then runs the checks in order; the first one that fails shows a toast and stops. When all pass,
 * it sends the old and new passwords. The callback shows the progress overlay while loading, saves
 * the returned access token and clears the fields on success, and otherwise shows the server's
 * message or a retry toast.
 */
package app.profile;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import common.util.DebugLog;

import app.net.ChangePasswordRequest;
import app.net.callback.ApiCallback;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import org.json.JSONObject;

public class PasswordSubmitListener implements View.OnClickListener {

    public final ChangePasswordFragment.ChangePasswordViews views;

    public PasswordSubmitListener(ChangePasswordFragment.ChangePasswordViews views) {
        this.views = views;
    }

    @Override
    public void onClick(View v) {

        // The keyboard is hidden through the clicked view's window token; a null view skips this
        // step.
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager) views.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // The new password needs at least 6 characters, so a 5-character one is rejected. The
        // confirmation must equal it exactly, because compareTo is case-sensitive and any
        // difference gives a non-zero result.
        if (DebugLog.isEmpty(views.oldPassword))
            AppUtils.showToast(R.string.str_toast_enter_old_password);
        else if (DebugLog.isEmpty(views.newPassword))
            AppUtils.showToast(R.string.str_toast_enter_new_password);
        else if (views.newPassword.getText().toString().length() < 6)
            AppUtils.showToast(R.string.str_toast_minimum_pass);
        else if (DebugLog.isEmpty(views.confirmPassword))
            AppUtils.showToast(R.string.str_toast_enter_confirm_password);
        else if (views.newPassword.getText().toString().compareTo(views.confirmPassword.getText().toString()) != 0)
            AppUtils.showToast(R.string.str_toast_did_not_match);
        else
            new ChangePasswordRequest(views.oldPassword.getText().toString(), views.newPassword.getText().toString()).execute(new ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    // A null or empty response gives no feedback at all.
                    if (response != null && !response.equals("")) {
                        try {
                            // A missing "status" key counts as failure, and a missing
                            // "status_message" makes the failure toast show an empty message.
                            boolean status = false;
                            String status_message = "";
                            JSONObject resp = new JSONObject(response);
                            if (resp.has("status"))
                                status = resp.getBoolean("status");
                            if (resp.has("status_message"))
                                status_message = resp.getString("status_message");
                            if (status) {
                                AppUtils.showToast(R.string.str_toast_pass_changed);
                                // The stored access token is replaced by the returned one, or by
                                // an empty string if the response has none.
                                String accessToken = "";
                                if(resp.has("access_token"))
                                    accessToken = resp.getString("access_token");

                                App.getPreferences().setAccessToken(accessToken);
                                views.oldPassword.setText("");
                                views.newPassword.setText("");
                                views.confirmPassword.setText("");
                            } else AppUtils.showToast(status_message);

                        } catch (Exception e) {
                            // Malformed JSON is only logged; the user sees no toast.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Any request error shows the same retry toast.
                    AppUtils.showToast(R.string.str_toast_please_try_again);
                }

                @Override
                public void onLoading(boolean isLoading) {
                    // The overlay covers the form while the request runs and is hidden once
                    // loading ends.
                    if (isLoading)
                        views.progressLayout.setVisibility(View.VISIBLE);
                    else
                        views.progressLayout.setVisibility(View.GONE);
                }
            });
    }
}
