package com.fenleto.liveplus.activity.kurento;

import common.util.DebugLog;
import app.broadcast.ui.MultiSeatInviteCallback;
import app.broadcast.ui.MultiSeatStopCallback;
import app.model.UserSummary;
import app.profile.ProfileSheetFragment;
import app.types.ItemListener;

import java.util.Map;
import app.broadcast.ui.GuestVideoView;

/**
 * Opens the profile sheet of a selected viewer.
 */
public class ItemSelectListener implements ItemListener {
    public final MultiSeatM2MAdminActivity activity;

    public ItemSelectListener(MultiSeatM2MAdminActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the profile sheet for the clicked viewer, telling it whether the viewer is already a guest.
     * @param userSummary_ The clicked viewer.
     * @param position The position of the item in the list.
     * @param x Additional data of the click.
     */

    @Override
    public void onItemClick(Object userSummary_, int position, Object... x) {
        UserSummary userSummary = (UserSummary) userSummary_;
        if (!DebugLog.isEmpty(userSummary.getUserId())) {
            String userId = userSummary.getUserId();
            // True only when a session of the same user id (any case) is a guest. The sheet
            // receives this flag together with the activity's current role.
            boolean isMediaLaunched = false;
            if (activity.peerSessions != null) {
                for (Map.Entry<String, GuestVideoView> session : activity.peerSessions.entrySet()) {
                    if (session.getValue().userId.equalsIgnoreCase(userId) && session.getValue().isGuest()) {
                        isMediaLaunched = true;
                        break;
                    }
                }
            }
            ProfileSheetFragment fragment = ProfileSheetFragment.newInstance(userSummary, activity.castRole, isMediaLaunched);
            fragment.dialogListener = new MultiSeatStopCallback(this);
            fragment.setListener(new MultiSeatInviteCallback(this, userSummary));
            // Shown on the activity's fragment manager, so it follows the activity's lifecycle.
            fragment.show(activity.getSupportFragmentManager(), fragment.getTag());
        }
    }
}
