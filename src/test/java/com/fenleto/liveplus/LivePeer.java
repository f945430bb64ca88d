/*
 * Plays the other participant of a live test over a Java-WebSocket client. Each action method
 * builds one JSON frame and returns the peer, so calls can be chained. The client's read thread
 * appends every incoming frame to two lists guarded by the received lock. take consumes frames
 * from unread by id and runs the app's main looper between checks, so the app's replies can arrive
 * meanwhile; all reads the full history, taken frames included. publish stores the stream id that
 * videoToggle later sends, so it must run first.
 */
package com.fenleto.liveplus;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The other party of a live test: a plain signaling client (Java-WebSocket) on the stand-in signaling server, sending
 * the frames the app's SignalingClient sends and keeping every frame it receives. Waits let the app's main looper run
 * (host.settle), so the app answers meanwhile.
 */
public final class LivePeer implements AutoCloseable {
    /**
     * MEDIA is the URL the two-argument constructor connects to; SEATS is a second server URL that
     * can be passed to the three-argument constructor.
     */
    public static final String MEDIA = "wss://media.example:3001/one2many", SEATS = "wss://live.example:3001/one2many";
    /** An SDP offer as the media stand-in makes it: audio + video, sending (publish) or receiving (watch). */
    public static String offer(boolean send) {
        // The direction line is the only difference between the two offers and appears in both the
        // audio and the video section; lines end in CRLF as SDP requires.
        String dir = send ? "a=sendonly" : "a=recvonly";
        return "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE 0 1\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=ice-ufrag:peer\r\na=ice-pwd:peerpeerpeerpeerpeerpeer\r\n"
                + "a=fingerprint:sha-256 00:11\r\na=setup:actpass\r\n" + dir + "\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=setup:actpass\r\n" + dir + "\r\n";
    }

    /** Every frame received, in order. */
    public final List<JSONObject> received = new ArrayList<>();
    /**
     * Frames not yet returned by take; both lists are filled together under the received lock.
     */
    private final List<JSONObject> unread = new ArrayList<>();
    private final WebSocketClient socket;
    public final String userId, userName;
    /** The stream id this peer publishes (after publish). */
    public String streamId;

    /** Connects (blocking) as the given user to the single-video server URL. */
    public LivePeer(String userId, String userName) throws Exception {
        this(MEDIA, userId, userName);
    }

    public LivePeer(String url, String userId, String userName) throws Exception {
        this.userId = userId;
        this.userName = userName;
        socket = new WebSocketClient(URI.create(url)) {
            @Override public void onOpen(ServerHandshake handshake) {}
            // Runs on the client's own thread, so both lists are updated under the same lock that
            // take and all hold on the test thread.
            @Override public void onMessage(String message) {
                try {
                    JSONObject frame = new JSONObject(message);
                    synchronized (received) {
                        received.add(frame);
                        unread.add(frame);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(message, e);
                }
            }
            @Override public void onClose(int code, String reason, boolean remote) {}
            @Override public void onError(Exception ex) {}
        };
        // Fails at once, naming the URL, when no handshake completes within 10 seconds, so a test
        // stops here rather than timing out later in take.
        if (!socket.connectBlocking(10, TimeUnit.SECONDS)) throw new IllegalStateException("signaling stand-in not reachable at " + url);
    }

    /** Sends {"id": id, key: value...} as is. */
    public LivePeer send(String id, Object... keyValues) throws JSONException {
        JSONObject frame = new JSONObject().put("id", id);
        // keyValues alternates key then value, so its length must be even: with an odd length
        // keyValues[i + 1] throws ArrayIndexOutOfBoundsException. Keys must be Strings, and a
        // repeated key overwrites the earlier value.
        for (int i = 0; i < keyValues.length; i += 2) frame.put((String) keyValues[i], keyValues[i + 1]);
        socket.send(frame.toString());
        return this;
    }

    /** Joins the room as a viewer (no offer): the server answers "joined", the streams present, and counts it. */
    public LivePeer join(String room) throws JSONException {
        return send("joinroom", "name", room, "userID", userId, "userName", userName);
    }

    /** Subscribes to a stream of the room (as the app's viewer does after streamAdded); answer in "viewerResponse". */
    public LivePeer watch(String room, String streamId) throws JSONException {
        return send("viewer", "room", room, "userId", userId, "userName", userName, "streamId", streamId, "sdpOffer", offer(false));
    }

    /** Publishes in the room under a new session (role "admin" or "guest"); returns the stream id once answered. */
    public String publish(AppHost host, String room, String role) throws JSONException {
        // The order matters: the streamId from the sessionId reply is needed in the presenter
        // frame, and it is kept in the field so videoToggle can reuse it.
        send("requestSession");
        streamId = take(host, "sessionId").getString("streamId");
        send("presenter", "room", room, "streamId", streamId, "sdpOffer", offer(true), "userId", userId, "userName", userName, "role", role);
        JSONObject answer = take(host, "presenterResponse");
        // A presenterResponse with an error key fails with the whole frame, so callers only get
        // back a stream id that drew a reply without an error.
        if (answer.has("error")) throw new IllegalStateException(answer.toString());
        return streamId;
    }

    public LivePeer leave(String room) throws JSONException {
        return send("leaveRoom", "room", room);
    }

    /** A live comment as the app relays it (after the HTTP COMMENTS action gave commentId). */
    public LivePeer comment(String room, String commentId, String text) throws JSONException {
        return send("comment", "room", room, "commentId", commentId, "text", text, "userId", userId, "userName", userName,
                "avatarUrl", "https://stream.example/lumen/public/image/user/" + userId, "time", "now", "offline", false);
    }

    public LivePeer like(String broadcastId) throws JSONException {
        return send("like", "broadcastId", broadcastId, "count", "1", "userId", userId, "offline", false);
    }

    public LivePeer videoToggle(String room, boolean enabled) throws JSONException {
        // Sends the stream id stored by publish.
        return send("videoToggle", "room", room, "streamId", streamId, "enabled", enabled);
    }

    public LivePeer joinRequest(String room) throws JSONException {
        return send("joinRequest", "room", room, "userId", userId, "userName", userName);
    }

    /** As host: answers a join request; requesterStreamId is the "streamId" of the joinRequest/waitingList frame. */
    public LivePeer respond(String room, String requesterStreamId, boolean accepted) throws JSONException {
        return send("joinResponse", "room", room, "streamId", requesterStreamId, "accepted", accepted);
    }

    public LivePeer invite(String room, String inviteeUserId) throws JSONException {
        return send("invite", "room", room, "userId", inviteeUserId);
    }

    public LivePeer removeGuest(String room, String guestStreamId) throws JSONException {
        return send("removeGuest", "room", room, "streamId", guestStreamId);
    }

    /**
     * The oldest frame with this id not yet taken; lets the app run (host.settle) up to 10 s while none has come.
     * Throws AssertionError (with what came) if none comes.
     */
    public JSONObject take(AppHost host, String id) {
        // waited counts milliseconds of looper time at 50 ms per round: up to 200 settle calls
        // (waited 0 to 9950) and 201 scans, then the AssertionError at 10000.
        for (int waited = 0; ; waited += 50) {
            synchronized (received) {
                // The first match in arrival order wins, so frames sharing an id are handed out
                // oldest first; returning right after the remove keeps the loop from going on over
                // the changed list.
                for (JSONObject frame : unread) {
                    if (id.equals(frame.optString("id"))) {
                        unread.remove(frame);
                        return frame;
                    }
                }
            }
            if (waited >= 10000) throw new AssertionError("no \"" + id + "\" frame; received " + received);
            // Runs the app's main looper, so the frames the app sends in reply can be produced
            // while this thread waits.
            host.settle(50);
        }
    }

    /** All frames received with this id (taken or not). */
    public List<JSONObject> all(String id) {
        // Reads received rather than unread, so taken frames count too; an empty result shows that
        // no such frame arrived at all.
        List<JSONObject> out = new ArrayList<>();
        synchronized (received) {
            for (JSONObject frame : received) if (id.equals(frame.optString("id"))) out.add(frame);
        }
        return out;
    }

    @Override
    public void close() {
        socket.close();
    }
}
