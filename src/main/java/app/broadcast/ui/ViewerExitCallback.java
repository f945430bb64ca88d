/*
 * Leaves a viewing session from a profile sheet. It disposes the activity's peers, leaves either
 * the live room or the offline room, then finishes the screen and opens the presenter screen built
 * from the current profile.
 */
package app.broadcast.ui;

import com.fenleto.liveplus.activity.kurento.KurentoM2MViewerActivity;

import app.model.UserProfile;
import app.profile.ProfileSheetFragment;
import app.types.EventCallback;

public class ViewerExitCallback implements EventCallback {

    public final KurentoM2MViewerActivity.ExitHandler activityRef;

    public ViewerExitCallback(KurentoM2MViewerActivity.ExitHandler activityRef) {
        this.activityRef = activityRef;
    }


    @Override
    public void onEvent(ProfileSheetFragment sheet, UserProfile currentProfile, Object... data) {
        if (currentProfile != null) {
            // A failure while disposing or leaving is only logged. dismiss, finish and the new screen
            // still run.
            try {
                KurentoM2MViewerActivity.disposePeersOf(this.activityRef.activity);

                // A recorded session leaves by broadcast id through leaveOfflineRoom; a live one
                // leaves the room by name.
                if (!activityRef.activity.isRecorded()) {
                    KurentoM2MViewerActivity.signalingClient.leaveRoom(this.activityRef.activity.roomName);
                } else {
                    KurentoM2MViewerActivity.signalingClient.leaveOfflineRoom(this.activityRef.activity.broadcastId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sheet.dismiss();
            activityRef.activity.finish();
            // The new screen gets the initial room name, presenter id and name, view count and
            // cast type held by the closing activity.
            activityRef.activity.startActivity(currentProfile.createPresenterIntent(activityRef.activity.instance, false, activityRef.activity.initialRoomName, activityRef.activity.presenterId,
                    activityRef.activity.presenterName, activityRef.activity.viewsCount, activityRef.activity.castType));
        } else {
            // With no profile, nothing is disposed, left or closed.
            String logTag = KurentoM2MViewerActivity.logTag;
        }
    }
}
