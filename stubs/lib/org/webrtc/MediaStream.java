package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/** Stand-in of org.webrtc.MediaStream (the native WebRTC engine can't load here): a labelled set of tracks. */
public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String id;

    public MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void dispose() {
        for (VideoTrack track : videoTracks) track.dispose();
        videoTracks.clear();
        audioTracks.clear();
    }

    @Override
    public String toString() {
        return "[" + id + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
