/*
 * Tile click handler: asks the shared KurentoM2MViewerActivity signaling client to remove the
 * guest with the task's stream id from the viewer's room.
 */
package com.fenleto.liveplus.activity.kurento;

import android.view.View;

public class KurentoGuestClickListener  implements View.OnClickListener {

    public final KurentoGuestConnectTask task;

    public KurentoGuestClickListener(KurentoGuestConnectTask connectTask) {
        task = connectTask;
    }

    @Override
    public void onClick(View v) {
        KurentoM2MViewerActivity.signalingClient.removeGuest(task.viewer.roomName,task.streamId);
    }

}
