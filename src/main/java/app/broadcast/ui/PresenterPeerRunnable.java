/*
 * Rebuilds the media connection for the admin participant's tile in a viewer screen. It picks that
 * tile from the activity's peers map, closes its old peer, and attaches a new WebRtcPeer to the
 * same renderer and EGL context. It then opens the connection for that tile's stream.
 */
package app.broadcast.ui;

import com.fenleto.liveplus.activity.kurento.KurentoM2MViewerActivity;

import java.util.Map;

import org.webrtc.EglBase;

import com.fenleto.kurentowrapper.rtc.CallConfig;
import com.fenleto.kurentowrapper.rtc.WebRtcPeer;

import app.role.UserRole;
import app.util.Constants;

public class PresenterPeerRunnable implements Runnable {


    public final KurentoM2MViewerActivity activity;

    public PresenterPeerRunnable(KurentoM2MViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        GuestVideoView presenterView = null;
        try {

            // Takes the first admin tile in the map's iteration order. If no tile has the admin
            // role, run changes nothing.
            for (Map.Entry<String, GuestVideoView> entry : activity.peers.entrySet()) {
                if (entry.getValue().isAdmin()) {
                    presenterView = entry.getValue();
                    break;
                }
            }


            final GuestVideoView guestVideoView = presenterView;
            if (guestVideoView != null) {
                // Replace the presenter's peer with a fresh one on the same renderer
                guestVideoView.closePeer();
                final EglBase.Context context = guestVideoView.eglBase.getEglBaseContext();

                // Capture size depends on the activity's own role: admin gets sizeLarge and any
                // other role, including null, gets sizeSmall.
                int width = (activity.role == UserRole.admin ? Constants.sizeLarge.width : Constants.sizeSmall.width);
                int height = (activity.role == UserRole.admin ? Constants.sizeLarge.height : Constants.sizeSmall.height);

                CallConfig config = new CallConfig(CallConfig.CaptureType.NATIVE, CallConfig.AudioCodec.OPUS, 0, CallConfig.VideoCodec.H264, 0,
                        new CallConfig.CaptureFormat(width, height, 17, 15.0), CallConfig.CameraFacing.FRONT);

                final WebRtcPeer peerConnection = new WebRtcPeer(config, activity, guestVideoView.renderer, context, activity);
                // The peer is stored before initialize and openConnection run, so a later closePeer can still reach it
                // if either of them throws.
                guestVideoView.peer = peerConnection;
                peerConnection.initialize();
                // Opens the connection for the presenter tile's stream id. Any exception from the
                // lookup or setup is only logged.
                peerConnection.openConnection(guestVideoView.userStreamId, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
