/*
 * Handles the server's reply to a social login started from LoginActivity. On a reply with status
 * true and a details object, it copies the profile into App preferences, sets the Facebook-login
 * flag to "yes", opens HomeActivity, finishes the login screen and logs out of the Facebook SDK.
 * Any other reply shows the server's status_message or a retry toast. Errors also log out of the
 * SDK session. onLoading drives the activity's progress overlay.
 */
package com.fenleto.liveplus.activity;

import android.content.Intent;
import android.view.View;

import app.net.callback.ApiCallback;
import app.util.AppUtils;

import com.android.volley.VolleyError;
import com.facebook.login.LoginManager;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import org.json.JSONObject;

public class SocialLoginCallback implements ApiCallback {
  private final LoginActivity activity;

  public SocialLoginCallback(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(String result) {
    // A null or empty reply does nothing: no toast and no navigation.
    if (result != null && !result.equals("")) {
      try {

        JSONObject jsonObject = new JSONObject(result);
        // A missing status_message throws before status is checked; the user is asked to try again.
        String message = jsonObject.getString("status_message");

        // optBoolean gives false when status is missing and also accepts the string "true". If
        // status is true but there is no details object, the server message is shown.
        if (jsonObject.optBoolean("status") && jsonObject.has("details")) {
          JSONObject details = jsonObject.getJSONObject("details");

          // Each missing key defaults to "" or 0. For example, details {"id":"7"} stores id "7"
          // and empty strings or zeros for everything else.
          String id = (details.has("id")) ? details.getString("id") : "";
          String firstName = (details.has("first_name")) ? details.getString("first_name") : "";
          String lastName = (details.has("last_name")) ? details.getString("last_name") : "";
          String username = (details.has("username")) ? details.getString("username") : "";
          String email = (details.has("email")) ? details.getString("email") : "";
          String access_token = (details.has("access_token")) ? details.getString("access_token") : "";
          String state = (details.has("state")) ? details.getString("state") : "";
          String country = (details.has("country")) ? details.getString("country") : "";
          String role = (details.has("role")) ? details.getString("role") : "";
          String is_private = (details.has("is_private")) ? details.getString("is_private") : "";
          String is_notify = (details.has("is_notify")) ? details.getString("is_notify") : "";
          String auto_invite = (details.has("auto_invite")) ? details.getString("auto_invite") : "";
          // A count that cannot be read as a number throws, and the outer catch shows the retry
          // toast before anything is saved.
          int followercount = (details.has("follower_count")) ? details.getInt("follower_count") : 0;
          int followingCount = (details.has("following_count")) ? details.getInt("following_count") : 0;

          // A failure here shows the retry toast and returns, so the screen stays. Coins and any
          // setters that already ran keep their new values.
          try {
            int broadcastCount = (details.has("broadcast_count")) ? details.getInt("broadcast_count") : 0;
            int groupCount = (details.has("group_count")) ? details.getInt("group_count") : 0;
            String profile_pic = (details.has("profile_pic")) ? details.getString("profile_pic") : "";
            if (details.has("coins")) {
              App.getPreferences().setCoins(details.getInt("coins"));
            }


            App.getPreferences().setUserId(id);
            App.getPreferences().setFirstName(firstName);
            App.getPreferences().setLastName(lastName);
            App.getPreferences().setUserName(username);
            App.getPreferences().setEmailAddress(email);
            App.getPreferences().setAccessToken(access_token);
            App.getPreferences().setState(state);
            App.getPreferences().setCountry(country);
            App.getPreferences().setRole(role);
            App.getPreferences().setIsPrivate(is_private);
            App.getPreferences().setIsNotify(is_notify);
            App.getPreferences().setAutoInvite(auto_invite);
            App.getPreferences().setFollowerCount(followercount);
            App.getPreferences().setFollowingCount(followingCount);
            App.getPreferences().setBroadcastCount(broadcastCount);
            App.getPreferences().setGroupCount(groupCount);
            App.getPreferences().setProfileImage(profile_pic);
            // Set to "yes" for Google logins as well, since every social login reports here.
            App.getPreferences().setFbLogin("yes");

          } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(R.string.str_toast_please_try_again);
            return;
          }

          // Navigation happens only after every preference write has succeeded.
          Intent intent = new Intent(activity, HomeActivity.class);
          activity.startActivity(intent);
          activity.finish();

          // Clears the Facebook SDK session after each successful social login, Google logins
          // included.
          LoginManager.getInstance().logOut();

        } else {
          AppUtils.showToast(message);
        }
      } catch (Exception e) {
        e.printStackTrace();
        AppUtils.showToast(R.string.str_toast_please_try_again);
      }
    }
  }

  @Override
  public void onError(Exception result) {
    // The toast comes first. Reading the body afterwards throws for any error that is not a
    // VolleyError or that has no network response, and that exception is swallowed.
    AppUtils.showToast(R.string.str_toast_please_try_again);
    try {
      result.printStackTrace();
      String error = "apiCallOauthError: " + new String(((VolleyError) result).networkResponse.data);
    } catch (Exception e) {
    }

    // Runs whether or not the body could be read.
    LoginManager.getInstance().logOut();
  }

  @Override
  public void onLoading(boolean isLoading) {
    if (isLoading) {
      activity.progress_lay.setVisibility(View.VISIBLE);

    } else {
      activity.progress_lay.setVisibility(View.GONE);
    }

  }
}
