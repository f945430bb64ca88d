/*
 * Seat click handler: asks the KurentoM2MViewerActivity signaling client to remove the guest whose
 * userStreamId belongs to the task's view, in the viewer's room.
 */
package com.fenleto.liveplus.activity.kurento;

import android.view.View;

public class KurentoSeatClickListener  implements View.OnClickListener {

    public final KurentoRemoteStreamTask task;

    public KurentoSeatClickListener(KurentoRemoteStreamTask addStreamTask) {
        task = addStreamTask;
    }

    @Override
    public void onClick(View v) {
        KurentoM2MViewerActivity.signalingClient.removeGuest(task.viewer.roomName,task.guestView.userStreamId);
    }

}
