/*
 * Stops a presenter's broadcast once a profile is available. It sends a STOP action for the
 * activity's share URL. On success it clears the stored live state, releases the peers, leaves the
 * signaling room, closes the sheet and the screen, and opens the home screen.
 */
package app.broadcast.ui;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.kurento.JoinRequestHandler;
import com.fenleto.liveplus.activity.kurento.KurentoM2MPresenterActivity;

import app.model.UserProfile;
import app.net.ActionRequest;
import app.net.callback.ApiCallback;
import app.profile.ProfileSheetFragment;
import app.types.EventCallback;
import app.util.AppUtils;

public class StopBroadcastCallback implements EventCallback {


    public final JoinRequestHandler activityRef;

    public StopBroadcastCallback(JoinRequestHandler activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onEvent(final ProfileSheetFragment sheet, final UserProfile profile, Object... data) {
        // With no profile the request is not sent, because the home intent on success is built
        // from it.
        if (profile == null) return;

        // The STOP request is keyed by shareUrl, followed by an empty string and "0".
        ActionRequest request = new ActionRequest(ActionRequest.ActionType.STOP, activityRef.activity.shareUrl, "", "0");
        request.execute(new ApiCallback() {
            @Override
            public void onSuccess(String serverData) {

                // Live flag, broadcast id and admin cast type are all cleared, so stored
                // preferences no longer point at this broadcast.
                App.getPreferences().setLive(null);
                App.getPreferences().setBroadcastId(null);
                App.getPreferences().setAdminCastType(null);
                // Peers are released before the room is left, and both happen before the activity
                // finishes.
                KurentoM2MPresenterActivity.releasePeersOf(activityRef.activity);
                KurentoM2MPresenterActivity.signaling.leaveRoom(activityRef.activity.roomName);
                sheet.dismiss();
                AppUtils.showToast(R.string.str_toast_stop_broadcast);
                activityRef.activity.finish();
                // The home intent is passed the same shareUrl and cast type that were just
                // stopped.
                activityRef.activity.startActivity(profile.createHomeIntent(activityRef.activity.getApplicationContext(), true, activityRef.activity.shareUrl, "", activityRef.activity.castType));
            }


            @Override
            public void onError(Exception ex) {
                // Failure only shows a toast: the sheet stays open and no state is cleared, so the
                // stop can be retried.
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoading(boolean active) {
            }
        });
    }
}
