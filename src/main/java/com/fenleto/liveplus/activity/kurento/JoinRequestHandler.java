/*
 * When a user in a list is tapped, this handler opens that user's profile sheet. It first checks
 * the presenter activity's streamPeers map to see whether the user is currently on screen as a
 * guest. The sheet gets the presenter's role and that flag. Its stop-broadcast and invite
 * callbacks are both built around this handler, so they can reach the activity.
 */
package com.fenleto.liveplus.activity.kurento;

import common.util.DebugLog;
import app.broadcast.ui.GuestVideoView;
import app.broadcast.ui.InviteGuestCallback;
import app.broadcast.ui.StopBroadcastCallback;
import app.types.ItemListener;
import app.profile.ProfileSheetFragment;
import app.model.UserSummary;
import app.role.UserRole;

import java.util.HashMap;
import java.util.Map;

public class JoinRequestHandler implements ItemListener<UserSummary> {
    public final KurentoM2MPresenterActivity activity;

    public JoinRequestHandler(KurentoM2MPresenterActivity presenterActivity) {
        this.activity = presenterActivity;
    }


    @Override
    public void onItemClick(final UserSummary item, int position, Object[] holder) {
        // Users without an id are ignored, so no sheet opens for them.
        if (!DebugLog.isEmpty(item.getUserId())) {
            boolean isGuest = false;
            String userSessionId = item.getUserId();
            UserRole currentRole = activity.role;

            HashMap<String, GuestVideoView> streamPeers = activity.streamPeers;

            // The scan stops at the first view whose userId matches the tapped id, ignoring case,
            // and that reports isGuest. A match that is not a guest lets the scan continue, and
            // isGuest stays false if nothing matches.
            if (streamPeers != null) {
                for (Map.Entry<String, GuestVideoView> part: streamPeers.entrySet()) {
                    if (part.getValue().userId.equalsIgnoreCase(userSessionId)) {
                        if (part.getValue().isGuest()){
                            isGuest = true;
                            break;
                        }
                    }
                }
            }

            // If streamPeers is null, the sheet still opens with isGuest false.
            ProfileSheetFragment fragment = ProfileSheetFragment.newInstance(item, currentRole, isGuest);
            fragment.dialogListener = new StopBroadcastCallback(this);
            fragment.setListener(new InviteGuestCallback(this,item));
            fragment.show(activity.getSupportFragmentManager(), fragment.getTag());
        }
    }
}
