package com.fenleto.liveplus.activity.kurento;

import android.view.View;

/**
 * Handles click events on stream views.
 */
public class StreamClickListener implements View.OnClickListener {
    public final AdminRemoteStreamTask task;

    /**
     * Constructs a new StreamClickListener.
     * @param task The RemoteStreamTask associated with the view.
     */
    public StreamClickListener(AdminRemoteStreamTask task) {
        this.task = task;
    }

    /**
     * Handles the click event on the stream view.
     *
     * @param view The clicked view.
     */
    @Override
    public void onClick(View view) {
        // Reads the static client at click time, so after a reconnect the new client is used. The
        // subscription covers this guest's stream id in the current room.
        MultiSeatM2MAdminActivity.socketClient.removeGuest(task.activity.roomName, task.guest.userStreamId);
    }
}
