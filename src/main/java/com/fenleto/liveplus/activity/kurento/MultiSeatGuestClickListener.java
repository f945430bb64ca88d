/*
 * Seat click handler: asks the MultiSeatM2MViewerActivity signaling client to remove the guest
 * with the task's stream id from the viewer's room.
 */
package com.fenleto.liveplus.activity.kurento;

import android.view.View;

public class MultiSeatGuestClickListener implements View.OnClickListener {

    public final MultiSeatGuestConnectTask task;

    public MultiSeatGuestClickListener(MultiSeatGuestConnectTask connectTask) {
        task = connectTask;
    }

    @Override
    public void onClick(View v) {
        MultiSeatM2MViewerActivity.signalingClient.removeGuest(task.viewer.roomName,task.streamId);
    }

}
