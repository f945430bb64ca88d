/*
 * Joins the multi-seat room when run on the viewer. A guest publishes its camera stream under the
 * given id, reusing the stored view and peer when a peer exists. Otherwise it places a new
 * vertical tile in the first free seat, builds the renderer and WebRtcPeer, and records them in
 * peerConnections. Any other role only joins the room through the signaling client.
 */
package com.fenleto.liveplus.activity.kurento;

import android.widget.RelativeLayout;

import app.role.UserRole;
import app.broadcast.ui.GuestVideoView;
import app.util.Constants;

import com.fenleto.kurentowrapper.rtc.CallConfig;
import com.fenleto.kurentowrapper.rtc.WebRtcPeer;

import org.webrtc.EglBase;

public class MultiSeatGuestConnectTask implements Runnable {

    public final String streamId;
    public final MultiSeatM2MViewerActivity viewer;

    public MultiSeatGuestConnectTask(MultiSeatM2MViewerActivity instance, String id) {
        viewer = instance;
        streamId = id;
    }

    @Override
    public void run() {
        if(viewer.userRole == UserRole.guest) {
            GuestVideoView guestView = viewer.peerConnections.get(streamId);
            WebRtcPeer peer = null;
            // peer is null when no view is stored for this id or the stored view has no peer.
            if(guestView!=null) peer = guestView.peer;
            // Both ids are set before the free-seat check, so they stay set even if the run stops
            // for lack of a seat.
            MultiSeatM2MViewerActivity.signalingClient.sessionId = streamId;
            viewer.localConnectionId = streamId;
            if(peer == null) {
                guestView = new GuestVideoView(streamId, viewer.userId, viewer.userName, viewer.userRole, true, false);
                guestView.isVertical = true;
                EglBase.Context eglCtx = guestView.eglBase.getEglBaseContext();
                // Only guests reach this code, so Constants.sizeSmall supplies the capture size.
                int width = viewer.userRole == UserRole.admin ? Constants.sizeMedium.width : Constants.sizeSmall.width;
                int height = viewer.userRole == UserRole.admin ? Constants.sizeMedium.height : Constants.sizeSmall.height;
                RelativeLayout seat = viewer.viewerLayout.seatView.findFreeGuestLayout();
                // With every seat taken, the run ends with no view created, no peer built and no
                // connection opened.
                if(seat==null) {
                    // no free seat for the guest view
                    return;
                }
                // The tile is registered with the seat under streamId. Clicking it removes this
                // guest through the signaling client.
                viewer.viewerLayout.seatView.addViewToLayout(seat, guestView.createGuestView(viewer,
                        new MultiSeatGuestClickListener(this), viewer.self), streamId);

                // The renderer is initialized before it is handed to the new WebRtcPeer.
                guestView.initRenderer();
                CallConfig config = new CallConfig(CallConfig.CaptureType.NATIVE, CallConfig.AudioCodec.OPUS, 0,
                        Constants.videoCodec, 0, new CallConfig.CaptureFormat(width, height, 17, 15.0), CallConfig.CameraFacing.FRONT);
                guestView.peer = new WebRtcPeer(config, viewer, guestView.renderer, eglCtx, viewer);
                // Stored so a later run for this id reuses the peer instead of taking another
                // seat.
                viewer.peerConnections.put(streamId, guestView);
            }
            guestView.renderer.setMirror(true);
            // initialize must come before openConnection, which publishes under streamId.
            guestView.peer.initialize();
            guestView.peer.openConnection(streamId,true);
        } else {
            // Non-guests do not publish; they only join the room.
            MultiSeatM2MViewerActivity.signalingClient.joinRoom(viewer.roomName, viewer.userId, viewer.userName);
        }
    }

}
