/*
 * Stops an admin's multi-seat broadcast once a profile is available. It sends a STOP action for
 * the activity's room id. On success it clears the stored live state, cleans up peers, leaves the
 * room, closes the sheet and the screen, and opens the home screen.
 */
package app.broadcast.ui;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.kurento.ItemSelectListener;
import com.fenleto.liveplus.activity.kurento.MultiSeatM2MAdminActivity;

import app.model.UserProfile;
import app.net.ActionRequest;
import app.net.callback.ApiCallback;
import app.profile.ProfileSheetFragment;
import app.types.EventCallback;
import app.util.AppUtils;

public class MultiSeatStopCallback implements EventCallback {


    public final ItemSelectListener activityRef;

    public MultiSeatStopCallback(ItemSelectListener activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void onEvent(final ProfileSheetFragment sheet, final UserProfile profile, Object... data) {
        // Without a profile nothing is sent, because the home intent below is built from it.
        if (profile == null) return;

        // The STOP request is keyed by roomId, with an empty string and "0" as the remaining
        // arguments.
        ActionRequest request = new ActionRequest(ActionRequest.ActionType.STOP, activityRef.activity.roomId, "", "0");
        request.execute(new ApiCallback() {
            @Override
            public void onSuccess(String serverData) {

                // Broadcast id, live flag and admin cast type are all cleared so the stored
                // preferences no longer describe a running broadcast.
                App.getPreferences().setBroadcastId(null);
                App.getPreferences().setLive(null);
                App.getPreferences().setAdminCastType(null);
                activityRef.activity.cleanupPeers();
                // Leaving happens after peers are cleaned up, and before the screen is finished.
                MultiSeatM2MAdminActivity.socketClient.leaveRoom(activityRef.activity.roomName);
                sheet.dismiss();
                AppUtils.showToast(R.string.str_toast_stop_broadcast);
                activityRef.activity.finish();
                // The home intent receives the same room id and cast type that were just stopped.
                activityRef.activity.startActivity(profile.createHomeIntent(activityRef.activity.getApplicationContext(), true, activityRef.activity.roomId, "", activityRef.activity.castType));
            }


            @Override
            public void onError(Exception ex) {
                // Only a toast is shown: the sheet stays open, preferences and peers are
                // untouched, and the user can try again.
                AppUtils.showToast(R.string.str_toast_please_try_again);
            }

            @Override
            public void onLoading(boolean active) {
            }
        });
    }
}
