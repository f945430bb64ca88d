/*
 * Seat click handler: asks the MultiSeatM2MViewerActivity signaling client to remove the guest
 * whose userStreamId belongs to the task's view, in the viewer's room.
 */
package com.fenleto.liveplus.activity.kurento;

import android.view.View;

public class MultiSeatSeatClickListener implements View.OnClickListener {

    public final MultiSeatRemoteStreamTask task;

    public MultiSeatSeatClickListener(MultiSeatRemoteStreamTask addStreamTask) {
        task = addStreamTask;
    }

    @Override
    public void onClick(View v) {
        MultiSeatM2MViewerActivity.signalingClient.removeGuest(task.viewer.roomName,task.guestView.userStreamId);
    }

}
