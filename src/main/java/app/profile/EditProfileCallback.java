package app.profile;

import android.view.View;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import org.json.JSONObject;

import app.model.UserProfile;
import app.net.callback.ApiCallback;
import app.util.AppPreferences;
import app.util.AppUtils;

/**
 * Handles the edit-profile reply. On success the session takes the saved values, the profile screen
 * redraws through profileHelper, and the edit screen closes; otherwise the server's message is shown.
 */
public class EditProfileCallback implements ApiCallback {

    public final EditProfileFragment fragment;

    public EditProfileCallback(EditProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String response) {
        // A null or empty reply is ignored without any toast.
        if (response == null || response.equals("")) return;
        try {
            JSONObject json = new JSONObject(response);
            // Shown for both outcomes because it comes before the status check. A missing key
            // throws here and skips everything below, as does a missing "details" object.
            AppUtils.showToast(json.getString("status_message"));
            if (json.getString("status").equalsIgnoreCase("true")) {
                JSONObject details = json.getJSONObject("details");
                UserProfile profile = UserProfile.fromJson(details);
                AppPreferences prefs = App.getPreferences();
                prefs.setFirstName(profile.firstName);
                prefs.setLastName(profile.lastName);
                // state and country are read straight from details with optString, so a missing
                // key stores an empty string.
                prefs.setState(details.optString("state"));
                prefs.setCountry(details.optString("country"));
                prefs.setProfileImage(profile.profilePic);
                // profileHelper may be unset, and in that case only the stored preferences change.
                if (fragment.profileHelper != null) {
                    fragment.profileHelper.onProfileUpdated(profile);
                }
                // Popped only after the preferences are written and the helper is notified. If the
                // fragment is detached, getActivity returns null, and the resulting exception is
                // caught and printed.
                fragment.getActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception error) {
        AppUtils.showToast(R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoading(boolean isLoading) {
        // Shows or hides the fragment's progress overlay for the whole request.
        fragment.holder.progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
