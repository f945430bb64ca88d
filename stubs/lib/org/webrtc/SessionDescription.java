package org.webrtc;

/** Stand-in of org.webrtc.SessionDescription (the native WebRTC engine can't load here): SDP text and its kind. */
public class SessionDescription {
    public enum Type { OFFER, PRANSWER, ANSWER }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
