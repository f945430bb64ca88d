package org.webrtc;

/** Stand-in of org.webrtc.PeerConnection (the native WebRTC engine can't load here): only its ICE states. */
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
}
