/*
 * Attaches a remote media stream to its view on the UI thread. A non-admin stream first gets a
 * fixed-size tile in the guests layout, with a removal listener bound to this task. The renderer
 * is then reset and the stream attached through the view's peer, with the peer's local media
 * stopped first.
 */
package com.fenleto.liveplus.activity.kurento;

import android.widget.LinearLayout;

import app.broadcast.ui.GuestVideoView;
import app.util.AppUtils;

import org.webrtc.MediaStream;

public class RemoteStreamTask implements Runnable {
    public final KurentoM2MPresenterActivity activity;
    public final GuestVideoView guest;
    public final MediaStream stream;

    public RemoteStreamTask(KurentoM2MPresenterActivity presenterActivity, GuestVideoView guestVideoView, MediaStream mediaStream) {
        this.activity = presenterActivity;
        this.guest = guestVideoView;
        this.stream = mediaStream;
    }

    @Override
    public void run() {
        try {
            // Admin streams skip the tile because their renderer already sits in the admin layout.
            if (!guest.isAdmin()) {
                // Tiles are 100 by 130 dp with a 2 dp margin on every side.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(100), AppUtils.dpToPx(130));
                layoutParams.setMargins(AppUtils.dpToPx(2), AppUtils.dpToPx(2), AppUtils.dpToPx(2), AppUtils.dpToPx(2));

                activity.views.guestsLayout.addView(guest.createGuestView(activity,new GuestRemoveListener(this), activity.activityRef),layoutParams);
            }
            if (guest.renderer != null) {
                // The renderer is released and re-initialised with the view's EGL context, so the
                // remote stream starts on a fresh renderer.
                guest.renderer.release();
                guest.renderer.init(guest.eglBase.getEglBaseContext(),null);

                // The receiving peer's local media is stopped before the remote stream is
                // attached.
                guest.peer.stopLocalMedia();
                guest.peer.attachRemoteStream(guest.renderer, stream);

                String log = "onRemoteStreamAdded stop local media & attach remote renderer " + guest.toString();
            }

        } catch (Exception e) {
            String log = "onRemoteStreamAdded: " + e.getMessage();
            e.printStackTrace();
        }
    }
}
