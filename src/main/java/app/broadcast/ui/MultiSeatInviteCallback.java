/*
 * Holds an item-select handler and one stream. When a result arrives, it sends an invite through
 * the multi-seat admin activity's static socket client.
 */
package app.broadcast.ui;

import com.fenleto.liveplus.activity.kurento.ItemSelectListener;
import com.fenleto.liveplus.activity.kurento.MultiSeatM2MAdminActivity;

import app.model.UserProfile;
import app.model.UserSummary;
import app.profile.ProfileSheetFragment;
import app.types.ResultCallback;

/**
 * Invites the user of the stored stream to the admin's current room through socketClient, then
 * dismisses the sheet.
 */
public class MultiSeatInviteCallback implements ResultCallback {

    public final ItemSelectListener activityRef;
    public final UserSummary stream;

    public MultiSeatInviteCallback(ItemSelectListener activityRef, UserSummary stream) {
        this.activityRef = activityRef;
        this.stream = stream;
    }

    @Override
    public void onResult(ProfileSheetFragment sheet, UserProfile profile, Object... data) {
        // profile only feeds this local string; the invite uses the handler's room name and the
        // stored stream's user id.
        String message = "onInviteGuestLive " + profile;
        // If inviteGuest throws, the exception propagates before dismiss, leaving the sheet open.
        MultiSeatM2MAdminActivity.socketClient.inviteGuest(activityRef.activity.roomName, stream.getUserId());
        sheet.dismiss();
    }
}
