/*
 * Handles the server response to a broadcast-creation request. On success it reads "broadcast_id"
 * from the JSON body, stores it on the activity and in preferences, sets the broadcasting flag,
 * and asks the camera view for a picture delivered to the activity's capture callback on the main
 * thread. Any exception in that path goes to onError, which hides progress and allows another
 * start request.
 */
package app.broadcast.ui;

import com.android.volley.VolleyError;
import com.fenleto.liveplus.App;
import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

import app.net.callback.ApiCallback;
import app.util.AppUtils;

/** Broadcast created: stores the broadcast id and starts the camera view. */
public class BroadcastCreateCallback implements ApiCallback {
    public final PreBroadcastActivity activity;

    public BroadcastCreateCallback(PreBroadcastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // getString throws if the key is absent; the catch below sends that to onError.
            activity.streamName = json.getString("broadcast_id");
            App.getPreferences().setBroadcastId(activity.streamName);
            AppUtils.setBroadcasting(true);
            activity.screen.cameraView.takePicture(ContextCompat.getMainExecutor(activity), activity.captureCallback);
        } catch (Exception e) {
            e.printStackTrace();
            onError(e);
        }
    }

    @Override
    public void onError(Exception exception) {
        activity.screen.setProgressVisible(false);
        // Re-arming this flag lets the user request a start again after a failure.
        activity.canRequestStart = true;
        if (exception instanceof VolleyError) {
            try {
                VolleyError volleyError = (VolleyError) exception;
                // A VolleyError without networkResponse throws here, and the empty catch absorbs
                // it.
                String respStr = new String(volleyError.networkResponse.data);
                String message = "ApiError: " + respStr;
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onLoading(boolean loading) {
        // Only shows progress; in this class progress is hidden only in onError.
        if (loading) activity.screen.setProgressVisible(true);
    }
}
