/*
 * Joins the room when run on the viewer. A guest publishes its own camera stream under the given
 * stream id: the tile and peer stored for that id are reused when a peer exists, otherwise a tile,
 * renderer and WebRtcPeer are built and stored in viewer.peers. The connection is then opened. Any
 * other role only asks the signaling client to join the room.
 */
package com.fenleto.liveplus.activity.kurento;

import android.widget.LinearLayout;

import app.role.UserRole;
import app.broadcast.ui.GuestVideoView;
import app.util.AppUtils;
import app.util.Constants;

import com.fenleto.kurentowrapper.rtc.CallConfig;
import com.fenleto.kurentowrapper.rtc.WebRtcPeer;

import org.webrtc.EglBase;

public class KurentoGuestConnectTask implements Runnable {

    public final String streamId;
    public final KurentoM2MViewerActivity viewer;

    public KurentoGuestConnectTask(KurentoM2MViewerActivity instance, String id) {
        viewer = instance;
        streamId = id;
    }

    @Override
    public void run() {
        // Only guests publish; admins and others just join.
        if(viewer.role == UserRole.guest) {
            GuestVideoView guestView = viewer.peers.get(streamId);
            WebRtcPeer peer = null;
            // peer stays null when no view is stored for this id, or when the stored view has no
            // peer yet.
            if(guestView!=null) peer = guestView.peer;
            // Set before any connection is made, so the signaling session and the viewer's local
            // id both equal streamId.
            KurentoM2MViewerActivity.signalingClient.sessionId = streamId;
            viewer.localStreamId = streamId;
            // A stored view that lacks a peer is replaced by a new view here.
            if(peer == null) {
                guestView = new GuestVideoView(streamId, viewer.userId, viewer.userName, viewer.role, true, false);
                guestView.isVertical = false;
                EglBase.Context eglCtx = guestView.eglBase.getEglBaseContext();
                // This branch runs only for guests, so Constants.sizeSmall gives the capture width
                // and height.
                int width = viewer.role == UserRole.admin ? Constants.sizeLarge.width : Constants.sizeSmall.width;
                int height = viewer.role == UserRole.admin ? Constants.sizeLarge.height : Constants.sizeSmall.height;

                // Guest tile is 100 by 130 dp, with a 2 dp margin on each side.
                LinearLayout.LayoutParams guestParams = new LinearLayout.LayoutParams(AppUtils.dpToPx(100), AppUtils.dpToPx(130));
                guestParams.setMargins(AppUtils.dpToPx(2), AppUtils.dpToPx(2), AppUtils.dpToPx(2), AppUtils.dpToPx(2));
                // The tile's click listener removes this guest from the room through the signaling
                // client.
                viewer.ui.guestContainer.addView(guestView.createGuestView(viewer,
                        new KurentoGuestClickListener(this), viewer.instance), guestParams);

                // initRenderer runs before guestView.renderer is read to build the peer below.
                guestView.initRenderer();
                CallConfig config = new CallConfig(CallConfig.CaptureType.NATIVE, CallConfig.AudioCodec.OPUS, 0,
                        Constants.videoCodec, 0, new CallConfig.CaptureFormat(width, height, 17, 15.0), CallConfig.CameraFacing.FRONT);
                guestView.peer = new WebRtcPeer(config, viewer, guestView.renderer, eglCtx, viewer);
                // Storing the view means a later run for the same id skips this block and reuses
                // the peer.
                viewer.peers.put(streamId, guestView);
            }
            guestView.renderer.setMirror(true);
            // The peer is initialized before openConnection is called on it for streamId.
            guestView.peer.initialize();
            guestView.peer.openConnection(streamId,true);
        } else {
            // Non-guests publish nothing; they only join the room by name with their user id and
            // name.
            KurentoM2MViewerActivity.signalingClient.joinRoom(viewer.roomName, viewer.userId, viewer.userName);
        }
    }

}
