package org.webrtc;

/** Stand-in of org.webrtc.AudioTrack (the native WebRTC engine can't load here): carries no sound. */
public class AudioTrack extends MediaStreamTrack {
    public AudioTrack(String id) {
        super(id);
    }
}
