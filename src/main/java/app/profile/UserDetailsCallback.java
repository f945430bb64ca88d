/*
 * Receives the user-details reply for a profile sheet and builds a UserProfile from its "details"
 * object. It sets that profile's userId to the id that was requested, stores the profile on the
 * fragment and binds it into the sheet's views. A false status shows the server's status_message,
 * and a request error shows a retry toast.
 */
package app.profile;

import com.fenleto.liveplus.R;

import org.json.JSONObject;

import app.model.UserProfile;
import app.net.callback.ApiCallback;
import app.util.AppUtils;

public class UserDetailsCallback implements ApiCallback {
    public final ProfileSheetFragment fragment;
    public final String userId;

    public UserDetailsCallback(ProfileSheetFragment fragment, String userId) {
        this.fragment = fragment;
        this.userId = userId;
    }


    @Override
    public void onSuccess(String jsonStr) {
        if(jsonStr == null)
            return;
        if(jsonStr.equals(""))
            return;

        try
        {
            JSONObject response = new JSONObject(jsonStr);
            // status_message is read before status is checked. A reply without that key throws
            // into the catch even when status is true, and nothing is bound.
            String status_message = response.getString("status_message");
            if (response.getString("status").equalsIgnoreCase("true")) {
                JSONObject userJson = response.getJSONObject("details");
                this.fragment.user = UserProfile.fromJson(userJson);
                // The id comes from the caller, not from the reply, so the stored profile always
                // carries the id that was requested.
                this.fragment.user.userId = userId;
                this.fragment.views.bind(this.fragment.user);
            } else {
                AppUtils.showToast(status_message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(Exception ex) {
        AppUtils.showToast(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoading(boolean isLoading) {

    }
}
