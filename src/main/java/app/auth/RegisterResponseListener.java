/*
 * Handles the registration API reply. When status is "true", it saves the new user's record from
 * details into the app preferences and moves to HomeActivity, closing the registration screen.
 * Otherwise it toasts status_message. Errors show a retry toast, and onLoading toggles the
 * progress layout.
 */
package app.auth;

import android.content.Intent;
import android.view.View;

import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.RegisterActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.callback.ApiCallback;

public class RegisterResponseListener implements ApiCallback {
    public final RegisterActivity activity;
    public RegisterResponseListener(RegisterActivity activity){
        this.activity=activity;
    }

    @Override
    public void onSuccess(String response) {
        // A null or empty reply is ignored without any message.
        if ((response != null) && (!response.equals(""))) {

            try {
                JSONObject reader = new JSONObject(response);
                // Both status_message and status are required here. A missing key throws, and the
                // catch ends handling with no toast.
                String res_msg = reader.getString("status_message");
                String status = reader.getString("status");

                // Case is ignored, so "TRUE" also counts as success.
                if (status.equalsIgnoreCase("true")) {
                    JSONObject jsonObject = reader.getJSONObject("details");

                    // Absent string keys become empty strings and absent counts become 0, so every
                    // preference below is rewritten for the new account.
                    String f_id = (jsonObject.has("id"))? jsonObject.getString("id"):"";
                    String f_first_name = (jsonObject.has("first_name"))? jsonObject.getString("first_name"):"";
                    String f_last_name = (jsonObject.has("last_name"))? jsonObject.getString("last_name"):"";
                    String f_user_name = (jsonObject.has("username"))? jsonObject.getString("username"):"";
                    String f_email = (jsonObject.has("email"))? jsonObject.getString("email"):"";
                    String f_token = (jsonObject.has("access_token"))? jsonObject.getString("access_token"):"";
                    String f_state = (jsonObject.has("state"))? jsonObject.getString("state"):"";
                    String f_country = (jsonObject.has("country"))? jsonObject.getString("country"):"";
                    String f_is_private = (jsonObject.has("is_private"))? jsonObject.getString("is_private"):"";
                    String f_is_notify = (jsonObject.has("is_notify"))? jsonObject.getString("is_notify"):"";
                    String f_auto_invite = (jsonObject.has("auto_invite"))? jsonObject.getString("auto_invite"):"";
                    // getInt accepts a numeric string such as "7" but throws on other text, which
                    // stops handling before any preference is written.
                    int f_follower_count = (jsonObject.has("follower_count"))? jsonObject.getInt("follower_count"):0;
                    int f_following_count = (jsonObject.has("following_count"))? jsonObject.getInt("following_count"):0;
                    int f_broadcast_count = (jsonObject.has("broadcast_count"))? jsonObject.getInt("broadcast_count"):0;
                    int f_group_count = (jsonObject.has("group_count"))? jsonObject.getInt("group_count"):0;
                    String f_role = (jsonObject.has("role"))? jsonObject.getString("role"):"";
                    String f_profile_pic = (jsonObject.has("profile_pic"))? jsonObject.getString("profile_pic"):"";

                    // Preferences are written only after every field has parsed, so a bad field
                    // leaves the stored profile as it was. Coins and the FbLogin flag are not
                    // written on this path.
                    App.getPreferences().setUserId(f_id);
                    App.getPreferences().setFirstName(f_first_name);
                    App.getPreferences().setLastName(f_last_name);
                    App.getPreferences().setUserName(f_user_name);
                    App.getPreferences().setEmailAddress(f_email);
                    App.getPreferences().setAccessToken(f_token);
                    App.getPreferences().setState(f_state);
                    App.getPreferences().setCountry(f_country);
                    App.getPreferences().setIsPrivate(f_is_private);
                    App.getPreferences().setIsNotify(f_is_notify);
                    App.getPreferences().setAutoInvite(f_auto_invite);
                    App.getPreferences().setFollowerCount(f_follower_count);
                    App.getPreferences().setFollowingCount(f_following_count);
                    App.getPreferences().setBroadcastCount(f_broadcast_count);
                    App.getPreferences().setGroupCount(f_group_count);
                    App.getPreferences().setRole(f_role);
                    App.getPreferences().setProfileImage(f_profile_pic);

                    // Starting HomeActivity and then finishing keeps Back from returning to the
                    // registration form.
                    Intent i = new Intent(activity, HomeActivity.class);
                    activity.startActivity(i);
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
        // The exception itself is dropped; only a generic try-again toast appears.
        AppUtils.showToast( R.string.str_toast_please_try_again);
    }

    @Override
    public void onLoading(boolean isLoading) {
        if(isLoading){
            activity.progressLayout.setVisibility(View.VISIBLE);
        }else {
            activity.progressLayout.setVisibility(View.GONE);
        }
    }
}
