/*
 * Extends WebRTC's IceCandidate with the stream and room the candidate belongs to.
 */
package app.signal;

import org.webrtc.IceCandidate;

/**
 * An ICE candidate of one stream (streamId) in a room, in either direction. It is the candidate
 * itself, so a peer takes it as is.
 */
public class IceCandidateMessage extends IceCandidate {
    public final String streamId;
    public final String roomName;

    public IceCandidateMessage(String streamId, String roomName, String sdp, String sdpMid, int sdpMLineIndex) {
        // The parameters come in (sdp, sdpMid, index) order but IceCandidate takes (sdpMid, index,
        // sdp), so they are reordered here.
        super(sdpMid, sdpMLineIndex, sdp);
        this.streamId = streamId;
        this.roomName = roomName;
    }

    public String getStreamId() {
        return streamId;
    }

    @Override
    public String toString() {
        return streamId + ":" + super.toString();
    }
}
