// Stand-in of the Facebook SDK's GraphRequest (the SDK is not served here), not the real thing: answers the
// "/me" request from the profile the stand-in sign-in kept in the access token, with the fields asked for.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Delivers the answer on the main thread, as the SDK does. */
    public void executeAsync() {
        // The SDK's executeAsync returns a GraphRequestAsyncTask and fetches off the main thread;
        // here the answer is built at once on the caller's thread.
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.getUserId() == null || accessToken.getUserId().isEmpty()) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        }
        String name = accessToken.name == null ? "" : accessToken.name;
        int space = name.indexOf(' ');
        JSONObject profile = new JSONObject();
        try {
            profile.put("id", accessToken.getUserId());
            profile.put("name", name);
            profile.put("first_name", space > 0 ? name.substring(0, space) : name);
            profile.put("last_name", space > 0 ? name.substring(space + 1) : "");
            if (accessToken.email != null && !accessToken.email.isEmpty()) profile.put("email", accessToken.email);
            String fields = parameters == null ? null : parameters.getString("fields");
            if (fields != null && !fields.isEmpty()) {
                JSONObject asked = new JSONObject();
                for (String field : fields.split(",")) {
                    // Fields other than id, name, first_name, last_name and email, such as
                    // picture, are left out, where Graph would return them.
                    if (profile.has(field.trim())) asked.put(field.trim(), profile.get(field.trim()));
                }
                asked.put("id", accessToken.getUserId());
                profile = asked;
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(profile, null);
    }
}
