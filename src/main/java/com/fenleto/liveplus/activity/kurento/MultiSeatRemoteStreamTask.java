/*
 * Shows a remote MediaStream in the multi-seat layout. For a view without a renderer, an admin
 * stream clears the admin area and installs a renderer there, while a guest stream takes the first
 * free seat, if there is one. When a renderer exists, it is released and re-initialized, local
 * media is stopped and the remote stream is attached. An admin stream then ends any pending action
 * and hides the progress indicator.
 */
package com.fenleto.liveplus.activity.kurento;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.role.UserRole;
import app.broadcast.ui.GuestVideoView;

import org.webrtc.MediaStream;

public class MultiSeatRemoteStreamTask implements Runnable {

    public final MultiSeatM2MViewerActivity viewer;
    public final GuestVideoView guestView;
    public final MediaStream stream;
    
    public MultiSeatRemoteStreamTask(MultiSeatM2MViewerActivity viewer, GuestVideoView guestView, MediaStream stream) {
        this.viewer = viewer;
        this.guestView = guestView;
        this.stream = stream;
    }

    @Override
    public void run() {

        try {
            if(guestView.renderer == null) {
                if(guestView.role == UserRole.admin) {
                    ViewGroup remoteView = viewer.viewerLayout.seatView.adminLayout;
                    // Clearing is wrapped on its own, so a failure here still lets the admin
                    // renderer be added.
                    try{
                        remoteView.removeAllViews();
                        remoteView.setTag(null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    viewer.viewerLayout.seatView.addAdminView(guestView.createRenderer(this.viewer),guestView.userStreamId);
                } else {
                    RelativeLayout seat = viewer.viewerLayout.seatView.findFreeGuestLayout();
                    // When no seat is free, no tile is added and the guest stream is not shown.
                    if(seat!=null) {
                        viewer.viewerLayout.seatView.addViewToLayout(seat,this.guestView.createGuestView(this.viewer,
                                new MultiSeatSeatClickListener(this), this.viewer.self),guestView.userStreamId);
                    }
                }
            }

            // attach the remote stream to the remote renderer

            if(guestView.renderer!=null) {

                // The renderer is released and initialized again with the view's EGL context
                // before the new stream is attached.
                guestView.renderer.release();
                guestView.renderer.init(guestView.eglBase.getEglBaseContext(), null);
                // Local media is stopped before the remote stream is attached to the same
                // renderer.
                guestView.peer.stopLocalMedia();

                guestView.peer.attachRemoteStream(this.guestView.renderer, this.stream);
                String message = "onRemoteStreamAdded stop local media & attach remote renderer " + guestView.toString();
            }

        } catch (Exception e) {
            String message = "onRemoteStreamAdded: " + e.getMessage();
            e.printStackTrace();
        }

        // This step sits outside the try, so the progress indicator is hidden for an admin stream
        // even when attaching it threw.
        if (guestView.role == UserRole.admin && viewer.hasPendingAction) {
            viewer.hasPendingAction = false;
            viewer.viewerLayout.showProgress(false);
        }
    }
}
