package org.webrtc;

/** Stand-in of org.webrtc.RendererCommon (the native WebRTC engine can't load here): renderer event callbacks. */
public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
