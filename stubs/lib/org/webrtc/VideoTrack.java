package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of org.webrtc.VideoTrack (the native WebRTC engine can't load here): carries no frames; it only
 * tells the renderers it is attached to that video is flowing (or stopped).
 */
public class VideoTrack extends MediaStreamTrack {
    private final List<SurfaceViewRenderer> sinks = new ArrayList<>();

    public VideoTrack(String id) {
        super(id);
    }

    public void addSink(SurfaceViewRenderer sink) {
        if (!sinks.contains(sink)) sinks.add(sink);
        sink.onTrackAttached(this);
    }

    public void removeSink(SurfaceViewRenderer sink) {
        sinks.remove(sink);
        sink.onTrackAttached(null);
    }

    public void dispose() {
        for (SurfaceViewRenderer sink : new ArrayList<>(sinks)) removeSink(sink);
    }

    @Override
    public boolean setEnabled(boolean enable) {
        super.setEnabled(enable);
        for (SurfaceViewRenderer sink : sinks) sink.onTrackAttached(this);
        return true;
    }
}
