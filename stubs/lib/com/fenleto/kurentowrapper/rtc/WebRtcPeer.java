package com.fenleto.kurentowrapper.rtc;

import android.content.Context;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in of the peer wrapper's WebRtcPeer (the real wrapper and its native WebRTC engine can't load here).
 * It keeps one connection per connection id: opening one writes an SDP offer and ICE candidates, applying
 * the answer reports the ICE state CHECKING then CONNECTED, and a remote stream when the answer says the far
 * side sends media. No media flows: tracks carry no frames and renderers only show a solid colour.
 * Observer callbacks run on the peer's worker thread, one after the other, as the real engine's do.
 */
public class WebRtcPeer {

    public interface Observer {
        default void onInitialize() {
        }

        void onLocalSdpOfferGenerated(SessionDescription localSdpOffer, PeerInfo peer);

        void onLocalSdpAnswerGenerated(SessionDescription localSdpAnswer, PeerInfo peer);

        void onIceCandidateGenerated(IceCandidate candidate, PeerInfo peer);

        void onIceStatusChanged(PeerConnection.IceConnectionState state, PeerInfo peer);

        void onRemoteStreamAdded(MediaStream stream, PeerInfo peer);

        void onRemoteStreamRemoved(MediaStream stream, PeerInfo peer);

        void onPeerConnectionError(String error);

        void onDataChannel(DataChannel channel, PeerInfo peer);

        void onBufferedAmountChange(long amount, PeerInfo peer, DataChannel channel);

        void onDataChannelStateChanged(PeerInfo peer, DataChannel channel);

        void onDataChannelMessage(DataChannel.Buffer buffer, PeerInfo peer, DataChannel channel);

        default void onLocalStream(MediaStream stream, PeerInfo peer) {
        }

        default void onPeerClosed() {
        }
    }

    /** The engine's signaling thread: every callback of every peer runs here, in order. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "WebRtcPeer");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger NEXT_PORT = new AtomicInteger(50000);
    private static final String CRLF = "\r\n";

    /** True from initialize() until close(). */
    public volatile boolean isRunning;

    public final CallConfig config;
    private final Context context;
    private final SurfaceViewRenderer localRenderer;
    private final EglBase.Context eglContext;
    private final Observer observer;
    private final Map<String, Connection> connections = new LinkedHashMap<>();
    public MediaStream localStream;

    /** One connection to the media server: a publication (local) or a subscription. */
    private static class Connection {
        final PeerInfo info;
        final String iceUfrag = randomText(4);
        final String icePwd = randomText(24);
        final String fingerprint = fingerprint();
        final List<IceCandidate> remoteCandidates = new ArrayList<>();
        String localSdp;
        String remoteSdp;
        MediaStream remoteStream;
        PeerConnection.IceConnectionState state = PeerConnection.IceConnectionState.NEW;
        boolean closed;

        Connection(String connectionId, boolean isLocal) {
            info = new PeerInfo(connectionId, isLocal);
        }
    }

    public WebRtcPeer(CallConfig config, Context context, SurfaceViewRenderer localRenderer, EglBase.Context eglContext,
                      Observer observer) {
        this.config = config;
        this.context = context;
        this.localRenderer = localRenderer;
        this.eglContext = eglContext;
        this.observer = observer;
    }

    public void initialize() {
        isRunning = true;
        post(new Runnable() {
            @Override
            public void run() {
                observer.onInitialize();
            }
        });
    }

    /**
     * Opens the connection with this id and writes its offer; a local connection publishes this device's camera
     * and microphone, any other one subscribes to the stream the server sends under that id.
     */
    public void openConnection(final String connectionId, final boolean isLocal) {
        if (!isRunning) {
            postError("openConnection before initialize: " + connectionId);
            return;
        }
        final Connection connection;
        synchronized (connections) {
            Connection old = connections.remove(connectionId);
            if (old != null) closeConnection(old);
            connection = new Connection(connectionId, isLocal);
            connections.put(connectionId, connection);
        }
        if (isLocal) startLocalMedia(connection.info);
        connection.localSdp = buildOffer(connection, isLocal);
        final SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, connection.localSdp);
        post(new Runnable() {
            @Override
            public void run() {
                if (connection.closed) return;
                observer.onLocalSdpOfferGenerated(offer, connection.info);
                // Trickle ICE: the host candidate of the bundled transport follows the offer.
                IceCandidate candidate = new IceCandidate("0", 0, "candidate:" + (1 + RANDOM.nextInt(999999999))
                        + " 1 udp 2122260223 127.0.0.1 " + NEXT_PORT.getAndIncrement()
                        + " typ host generation 0 ufrag " + connection.iceUfrag);
                // Each connection gets just this one loopback host candidate with a made-up port,
                // whereas a real WebRTC engine gathers host, server-reflexive and relay candidates
                // from the device's actual networks.
                observer.onIceCandidateGenerated(candidate, connection.info);
            }
        });
    }

    /** Applies the server's SDP answer to the connection with this id. */
    public void processAnswer(final String sdpAnswer, final String connectionId) {
        final Connection connection;
        synchronized (connections) {
            connection = connections.get(connectionId);
        }
        if (connection == null || connection.closed) {
            postError("no connection for answer: " + connectionId);
            return;
        }
        if (sdpAnswer == null || !sdpAnswer.trim().startsWith("v=0") || !sdpAnswer.contains("m=")) {
            postError("invalid SDP answer for " + connectionId);
            return;
        }
        connection.remoteSdp = sdpAnswer;
        final MediaStream remoteStream = remoteSends(sdpAnswer, connection.info.isLocal) ? buildRemoteStream(sdpAnswer, connectionId) : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (connection.closed) return;
                setState(connection, PeerConnection.IceConnectionState.CHECKING);
                if (remoteStream != null) {
                    connection.remoteStream = remoteStream;
                    observer.onRemoteStreamAdded(remoteStream, connection.info);
                }
                setState(connection, PeerConnection.IceConnectionState.CONNECTED);
            }
        });
    }

    /** Adds an ICE candidate the server sent for the connection with this id; null and unknown ids are ignored. */
    public void addRemoteIceCandidate(IceCandidate candidate, String connectionId) {
        if (candidate == null) return;
        synchronized (connections) {
            Connection connection = connections.get(connectionId);
            // Candidates are only kept in this list and no connectivity check ever reads them,
            // whereas a real WebRTC engine hands them to its ICE agent to try.
            if (connection != null && !connection.closed) connection.remoteCandidates.add(candidate);
        }
    }

    /** Stops this device's camera and microphone (a no-op when none was started). */
    public synchronized void stopLocalMedia() {
        if (localStream != null) {
            localStream.dispose();
            localStream = null;
        }
    }

    /** Closes every connection and the local media. */
    public void close() {
        List<Connection> all;
        synchronized (connections) {
            all = new ArrayList<>(connections.values());
            connections.clear();
        }
        for (Connection connection : all) closeConnection(connection);
        stopLocalMedia();
        boolean wasRunning = isRunning;
        isRunning = false;
        if (wasRunning) {
            post(new Runnable() {
                @Override
                public void run() {
                    observer.onPeerClosed();
                }
            });
        }
    }

    /** Shows a received stream's video on a renderer. */
    public void attachRemoteStream(SurfaceViewRenderer renderer, MediaStream stream) {
        if (renderer == null || stream == null || stream.videoTracks.isEmpty()) return;
        stream.videoTracks.get(0).addSink(renderer);
    }

    public synchronized void switchCamera() {
        config.cameraFacing = config.cameraFacing == CallConfig.CameraFacing.FRONT
                ? CallConfig.CameraFacing.BACK : CallConfig.CameraFacing.FRONT;
    }

    public synchronized void toggleAudio() {
        if (localStream != null && !localStream.audioTracks.isEmpty()) {
            AudioTrack track = localStream.audioTracks.get(0);
            track.setEnabled(!track.enabled());
        }
    }

    public synchronized void setVideoEnabled(boolean enabled) {
        if (localStream != null && !localStream.videoTracks.isEmpty()) {
            localStream.videoTracks.get(0).setEnabled(enabled);
        }
    }

    private synchronized void startLocalMedia(final PeerInfo info) {
        if (localStream == null) {
            localStream = new MediaStream("ARDAMS");
            localStream.audioTracks.add(new AudioTrack("ARDAMSa0"));
            localStream.videoTracks.add(new VideoTrack("ARDAMSv0"));
            if (localRenderer != null) localStream.videoTracks.get(0).addSink(localRenderer);
        }
        final MediaStream stream = localStream;
        post(new Runnable() {
            @Override
            public void run() {
                observer.onLocalStream(stream, info);
            }
        });
    }

    private void closeConnection(Connection connection) {
        connection.closed = true;
        if (connection.remoteStream != null) connection.remoteStream.dispose();
        connection.state = PeerConnection.IceConnectionState.CLOSED;
    }

    private void setState(Connection connection, PeerConnection.IceConnectionState state) {
        connection.state = state;
        observer.onIceStatusChanged(state, connection.info);
    }

    private void post(Runnable task) {
        WORKER.execute(task);
    }

    private void postError(final String error) {
        post(new Runnable() {
            @Override
            public void run() {
                observer.onPeerConnectionError(error);
            }
        });
    }

    private String buildOffer(Connection connection, boolean isLocal) {
        String direction = isLocal ? "sendonly" : "recvonly";
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0").append(CRLF)
                .append("o=- ").append(Math.abs(RANDOM.nextLong())).append(" 2 IN IP4 127.0.0.1").append(CRLF)
                .append("s=-").append(CRLF)
                .append("t=0 0").append(CRLF)
                .append("a=group:BUNDLE 0 1").append(CRLF)
                .append("a=msid-semantic: WMS").append(isLocal ? " ARDAMS" : "").append(CRLF);
        appendMedia(sdp, connection, "audio", "0", "111", config.audioBandwidth, direction, isLocal ? "ARDAMSa0" : null);
        sdp.append("a=rtpmap:111 opus/48000/2").append(CRLF)
                .append("a=fmtp:111 minptime=10;useinbandfec=1").append(CRLF);
        appendMedia(sdp, connection, "video", "1", "96", config.videoBandwidth, direction, isLocal ? "ARDAMSv0" : null);
        if (config.videoCodec == CallConfig.VideoCodec.H264) {
            sdp.append("a=rtpmap:96 H264/90000").append(CRLF)
                    .append("a=fmtp:96 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f").append(CRLF);
        } else {
            sdp.append("a=rtpmap:96 VP8/90000").append(CRLF);
        }
        sdp.append("a=rtcp-fb:96 nack").append(CRLF)
                .append("a=rtcp-fb:96 nack pli").append(CRLF);
        if (isLocal && config.captureFormat != null) {
            sdp.append("a=framerate:").append((int) config.captureFormat.frameRate).append(CRLF);
        }
        return sdp.toString();
    }

    private static void appendMedia(StringBuilder sdp, Connection connection, String kind, String mid, String payload,
                                    int bandwidth, String direction, String trackId) {
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(payload).append(CRLF)
                .append("c=IN IP4 0.0.0.0").append(CRLF);
        if (bandwidth > 0) sdp.append("b=AS:").append(bandwidth).append(CRLF);
        sdp.append("a=rtcp:9 IN IP4 0.0.0.0").append(CRLF)
                .append("a=ice-ufrag:").append(connection.iceUfrag).append(CRLF)
                .append("a=ice-pwd:").append(connection.icePwd).append(CRLF)
                .append("a=ice-options:trickle").append(CRLF)
                .append("a=fingerprint:sha-256 ").append(connection.fingerprint).append(CRLF)
                .append("a=setup:actpass").append(CRLF)
                .append("a=mid:").append(mid).append(CRLF)
                .append("a=").append(direction).append(CRLF);
        if (trackId != null) sdp.append("a=msid:ARDAMS ").append(trackId).append(CRLF);
        sdp.append("a=rtcp-mux").append(CRLF);
    }

    /** Whether the far side sends media: its answer says sendonly/sendrecv, or (without a direction) we subscribe. */
    private static boolean remoteSends(String sdp, boolean isLocal) {
        boolean anyDirection = false;
        for (String line : sdp.split("\r?\n")) {
            String attribute = line.trim();
            if (attribute.equals("a=sendonly") || attribute.equals("a=sendrecv")) return true;
            if (attribute.equals("a=recvonly") || attribute.equals("a=inactive")) anyDirection = true;
        }
        return !anyDirection && !isLocal;
    }

    /** The stream an answer announces: its msid if it names one, with a track for each kind of media line. */
    private static MediaStream buildRemoteStream(String sdp, String connectionId) {
        String streamId = connectionId;
        boolean audio = false;
        boolean video = false;
        for (String line : sdp.split("\r?\n")) {
            String attribute = line.trim();
            if (attribute.startsWith("m=audio")) audio = true;
            if (attribute.startsWith("m=video")) video = true;
            if (attribute.startsWith("a=msid:") && streamId.equals(connectionId)) {
                String[] parts = attribute.substring("a=msid:".length()).split(" ");
                if (parts.length > 0 && !parts[0].isEmpty() && !parts[0].equals("-")) streamId = parts[0];
            }
        }
        MediaStream stream = new MediaStream(streamId);
        if (audio) stream.audioTracks.add(new AudioTrack(streamId + "a0"));
        if (video) stream.videoTracks.add(new VideoTrack(streamId + "v0"));
        return stream;
    }

    private static String fingerprint() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            if (i > 0) text.append(':');
            text.append(String.format("%02X", RANDOM.nextInt(256)));
        }
        return text.toString();
    }

    private static String randomText(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) text.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return text.toString();
    }
}
