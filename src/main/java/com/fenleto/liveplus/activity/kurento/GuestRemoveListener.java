/*
 * Forwards a tap on a guest tile to the shared signaling client, asking it to remove that guest's
 * stream from the room.
 */
package com.fenleto.liveplus.activity.kurento;

import android.view.View;

public class GuestRemoveListener implements View.OnClickListener {
    public final RemoteStreamTask task;

    public GuestRemoveListener(RemoteStreamTask remoteStreamTask) {
        this.task = remoteStreamTask;
    }

    @Override
    public void onClick(View v) {
        // The room name comes from the task's activity and the stream id from its guest view. The
        // static signaling client must already exist.
        KurentoM2MPresenterActivity.signaling.removeGuest(task.activity.roomName, task.guest.userStreamId);
    }
}
