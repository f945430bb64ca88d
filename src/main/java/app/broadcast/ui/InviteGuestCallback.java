/*
 * Holds a join-request handler and one stream. When a result arrives, it sends an invite through
 * the presenter activity's static signaling client.
 */
package app.broadcast.ui;

import com.fenleto.liveplus.activity.kurento.JoinRequestHandler;
import com.fenleto.liveplus.activity.kurento.KurentoM2MPresenterActivity;

import app.model.UserProfile;
import app.model.UserSummary;
import app.profile.ProfileSheetFragment;
import app.types.ResultCallback;

/**
 * Invites the user of the stored stream to the presenter's current room, then dismisses the
 * sheet.
 */
public class InviteGuestCallback implements ResultCallback {


    public final JoinRequestHandler activityRef;
    public final UserSummary stream;

    public InviteGuestCallback(JoinRequestHandler activityRef, UserSummary stream) {
        this.activityRef = activityRef;
        this.stream = stream;

    }

    @Override
    public void onResult(ProfileSheetFragment sheet, UserProfile profile, Object... data) {
        // profile only feeds this local string; the invite depends on the stored stream and the
        // handler's activity alone.
        String message = "onInviteGuestLive " + profile;
        // If inviteGuest throws, the exception propagates and the sheet below is not dismissed.
        KurentoM2MPresenterActivity.signaling.inviteGuest(activityRef.activity.roomName, stream.getUserId());
        sheet.dismiss();
    }
}
