/*
 * Puts a remote MediaStream on screen for a GuestVideoView. When the view has no renderer, an
 * admin stream replaces everything in the host container with a full-size renderer, and any other
 * stream gets a guest tile. When a renderer exists, it is initialized, the peer's local media is
 * stopped and the remote stream is attached. An admin stream arriving while the viewer is deleting
 * ends that state and hides the progress indicator.
 */
package com.fenleto.liveplus.activity.kurento;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.role.UserRole;
import app.broadcast.ui.GuestVideoView;
import app.util.AppUtils;

import org.webrtc.MediaStream;

public class KurentoRemoteStreamTask implements Runnable {

    public final KurentoM2MViewerActivity viewer;
    public final GuestVideoView guestView;
    public final MediaStream stream;
    
    public KurentoRemoteStreamTask(KurentoM2MViewerActivity viewer, GuestVideoView guestView, MediaStream stream) {
        this.viewer = viewer;
        this.guestView = guestView;
        this.stream = stream;
    }

    @Override
    public void run() {

        try {
            // Layout is built only for a view without a renderer. The renderer check below runs
            // afterwards, so the stream is attached only if a renderer exists by then.
            if(guestView.renderer == null) {
                if(guestView.role == UserRole.admin) {
                    // The host container is cleared so the admin renderer is its only child.
                    viewer.ui.hostContainer.removeAllViews();
                    viewer.ui.hostContainer.addView(guestView.createRenderer(this.viewer),
                            new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    LinearLayout.LayoutParams guestParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(Integer.valueOf(100)), AppUtils.dpToPx(Integer.valueOf(130)));
                    guestParams.setMargins(AppUtils.dpToPx(Integer.valueOf(2)), AppUtils.dpToPx(Integer.valueOf(2)), AppUtils.dpToPx(Integer.valueOf(2)), AppUtils.dpToPx(Integer.valueOf(2)));
                    // Guest tile is 100 by 130 dp with 2 dp margins. Clicking it removes this
                    // guest by userStreamId.
                    viewer.ui.guestContainer.addView(this.guestView.createGuestView(this.viewer, new KurentoSeatClickListener(this), this.viewer.instance), guestParams);
                }
            }

            // attach the remote stream to the remote renderer

            if(guestView.renderer!=null) {

                guestView.initRenderer();
                // Local media is stopped before the remote stream is attached to the same
                // renderer.
                guestView.peer.stopLocalMedia();

                guestView.peer.attachRemoteStream(this.guestView.renderer, this.stream);
                String message = "onRemoteStreamAdded stop local media & attach remote renderer " + guestView.toString();
            }

            // Only an admin stream clears isDeleting; guest streams leave the progress indicator
            // as it is.
            if (guestView.role == UserRole.admin && viewer.isDeleting) {
                viewer.isDeleting = false;
                viewer.ui.setProgressVisible(false);
            }


        } catch (Exception e) {
            String message = "onRemoteStreamAdded: " + e.getMessage();
            e.printStackTrace();
        }
    }
}
