/*
 * Is posted with one remote stream of the multi-seat host screen and its GuestVideoView. A stream
 * from someone who is not the admin first gets a tile in a free seat of the seats view. Then, when
 * the guest has a renderer, the stream is attached to it.
 */
package com.fenleto.liveplus.activity.kurento;

import android.widget.RelativeLayout;

import app.broadcast.ui.GuestVideoView;
import app.role.UserRole;
import common.util.DebugLog;

import org.webrtc.MediaStream;

/**
 * Adds the view of a remote stream and attaches the stream to its renderer.
 */
public class AdminRemoteStreamTask implements Runnable {
    /**
     * Its views.seatsView supplies the free seat and takes the guest's tile; selfActivity goes to
     * the tile as it is built.
     */
    public final MultiSeatM2MAdminActivity activity;
    public final GuestVideoView guest;
    /**
     * The remote stream given to the guest's peer for drawing on its renderer.
     */
    public final MediaStream stream;

    /**
     * Constructs a new RemoteStreamTask.
     *
     * @param activity The activity instance.
     * @param guest    The GuestVideoView instance.
     * @param stream   The remote MediaStream.
     */
    public AdminRemoteStreamTask(MultiSeatM2MAdminActivity activity, GuestVideoView guest, MediaStream stream) {
        this.activity = activity;
        this.guest = guest;
        this.stream = stream;
    }

    /**
     * Handles the remote media stream and updates the UI accordingly.
     */
    @Override
    public void run() {
        try {
            // Add a seat view for a stream from a remote guest
            if (guest.role != UserRole.admin) {
                // When every seat is taken, no tile is added, but the stream is still attached
                // below when the guest has a renderer.
                RelativeLayout layout = activity.views.seatsView.findFreeGuestLayout();
                if (layout != null) {
                    activity.views.seatsView.addViewToLayout(layout,
                            guest.createGuestView(activity, new StreamClickListener(this), activity.selfActivity),
                            guest.userStreamId);
                }
            }

            // attach remote stream
            if (guest.renderer != null) {
                // The renderer is released and re-initialized, and this peer's local media is
                // stopped, before the remote stream is attached. The seat then shows only the
                // remote video.
                guest.renderer.release();
                guest.renderer.init(guest.eglBase.getEglBaseContext(), null);
                guest.peer.stopLocalMedia();
                guest.peer.attachRemoteStream(guest.renderer, stream);
                String message = "onRemoteStreamAdded stop local media & attach remote renderer " + guest.toString();
            }
        } catch (Exception e) {
            // Any failure is only logged; the session stays as it is.
            DebugLog.message("onRemoteStreamAdded: ").append(e.getMessage()).toString();
            e.printStackTrace();
        }
    }
}
