/*
 * Receives the result of the Facebook Graph profile request and copies the profile into fields on
 * the login activity, which it reaches through the handler. If the response carries an error, it
 * logs the user out of Facebook after the toast. Otherwise it stores the id, email and name parts,
 * shows the progress layout and starts the activity's profile image task with a large-picture URL
 * built from the id.
 */
package app.auth;

import android.view.View;

import app.util.AppUtils;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;

import com.fenleto.liveplus.activity.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    public final LoginActivity.FacebookLoginHandler owner;
    public FacebookProfileCallback(LoginActivity.FacebookLoginHandler handler) {
        owner=handler;
    }
    @Override
    public void onCompleted(JSONObject jsonObject, GraphResponse fbResponse) {

        // On a response error, a generic error is shown and the method returns before any profile
        // field is read.
        if (fbResponse.getError() != null) {
            owner.activity.runOnUiThread(new Runnable() {
                public void run() {
                    AppUtils.showToast(com.fenleto.liveplus.R.string.txtSomethingWrong);
                }
            });

            // Logging out of Facebook drops the session that just failed, so the next tap starts a
            // fresh login.
            LoginManager.getInstance().logOut();

            return;
        }

        try {
            // The keys id, name, first_name and last_name are required. If one is missing,
            // getString throws and the catch below skips the image task, but the fields set before
            // it stay set.
            owner.activity.socialId = jsonObject.getString("id");
            // Email is optional in the profile. When it is absent, the literal text "null" is
            // stored instead of a Java null.
            owner.activity.socialEmail = (jsonObject.has("email")) ? jsonObject.getString("email") : "null";
            owner.activity.socialName = jsonObject.getString("name");
            owner.activity.socialFirstName = jsonObject.getString("first_name");
            owner.activity.socialLastName = jsonObject.getString("last_name");
            if(jsonObject.has("locale")){
                jsonObject.getString("locale");}

            // The picture URL is the Graph picture endpoint for this id with type=large, so
            // socialId must already be set above.
            String urlImage = "http://graph.facebook.com/" + owner.activity.socialId + "/picture?type=large";
            owner.activity.progress_lay.setVisibility(View.VISIBLE);
            owner.activity.new ProfileImageTask().execute(urlImage);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
