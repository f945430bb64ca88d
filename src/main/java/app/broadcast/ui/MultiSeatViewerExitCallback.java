/*
 * Leaves a multi-seat viewing session from a profile sheet. It releases the activity's peers,
 * leaves either the live room or the offline room, then finishes the screen and opens the
 * presenter screen built from the current profile.
 */
package app.broadcast.ui;

import com.fenleto.liveplus.activity.kurento.MultiSeatM2MViewerActivity;

import app.model.UserProfile;
import app.profile.ProfileSheetFragment;
import app.types.EventCallback;

public class MultiSeatViewerExitCallback implements EventCallback {

    public final MultiSeatM2MViewerActivity.ExitHandler activityRef;

    public MultiSeatViewerExitCallback(MultiSeatM2MViewerActivity.ExitHandler activityRef) {
        this.activityRef = activityRef;
    }


    @Override
    public void onEvent(ProfileSheetFragment sheet, UserProfile currentProfile, Object... data) {
        if (currentProfile != null) {
            // A failure while releasing or leaving is only logged. dismiss, finish and the new screen
            // still run.
            try {
                this.activityRef.activity.releaseAllPeers();

                // A screen that has a stream URL leaves by broadcast id through leaveOfflineRoom;
                // otherwise it leaves the live room by name.
                if (!activityRef.activity.hasStreamUrl()) {
                    MultiSeatM2MViewerActivity.signalingClient.leaveRoom(this.activityRef.activity.roomName);
                } else {
                    MultiSeatM2MViewerActivity.signalingClient.leaveOfflineRoom(this.activityRef.activity.broadcastId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            sheet.dismiss();
            activityRef.activity.finish();
            // The new screen gets the session room id, presenter id and name, view count and cast
            // type held by the activity being closed.
            activityRef.activity.startActivity(currentProfile.createPresenterIntent(activityRef.activity.self, false, activityRef.activity.sessionRoomId, activityRef.activity.presenterId,
                    activityRef.activity.presenterName, activityRef.activity.viewsCount, activityRef.activity.castType));
        } else {
            // With no profile, nothing is released, left or closed.
            String logTag = MultiSeatM2MViewerActivity.viewerTag;
        }
    }
}
