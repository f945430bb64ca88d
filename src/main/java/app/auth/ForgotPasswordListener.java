/*
 * Handles the reply to a forgot-password API call. onSuccess reads status and status_message from
 * the JSON and toasts the message in both cases. It closes the activity only when status equals
 * "true" in any letter case. onLoading shows or hides the progress layout.
 */
package app.auth;

import android.view.View;

import app.util.AppUtils;

import com.fenleto.liveplus.activity.ForgotPassword;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.callback.ApiCallback;

public class ForgotPasswordListener implements ApiCallback {
    public final ForgotPassword activity;
    public ForgotPasswordListener(ForgotPassword activity) {
        this.activity=activity;
    }

    @Override
    public void onSuccess(String response) {
        // A null or empty reply is ignored: no toast appears and the screen stays open.
        if ((response != null) && (!response.equals(""))) {

            try {
                JSONObject reader = new JSONObject(response);
                String res_msg = reader.getString("status_message");
                String status = reader.getString("status");

                if (status.equalsIgnoreCase("true")) {

                    AppUtils.showToast(res_msg);
                    activity.finish();
                } else {
                    AppUtils.showToast(res_msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    @Override
    public void onError(Exception e) {
        // Do nothing
    }


    @Override
    public void onLoading(boolean isLoading) {
        activity.progressLayout.setVisibility(isLoading?View.VISIBLE:View.GONE);
    }

}
