/*
 * Stand-in of the live signaling server (wss://live.example:3001/one2many and wss://media.example:3001/one2many), not the
 * real service: a WebSocket server on 127.0.0.1:3001 (TLS) speaking the JSON frames of the app's SignalingClient
 * (media.kurento.client.room.SignalingClient). Rooms are keyed by broadcast id. Each publisher (host or guest) gets a
 * session (stream) id; each offer gets an SDP answer text mirrored from the offer and each client ICE candidate a server
 * candidate for its m-line (no media server runs behind it, so no media flows). Members learn the streams present and
 * those that start/stop; viewers joining/leaving are counted and announced; comments, likes, gifts, video toggles, join
 * requests, waiting lists, join answers, invites and guest removals go to the members they concern. State is in memory.
 */
package standin.signal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.Provider;
import java.security.Security;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SignalingServer {
    public static final int PORT = 3001;
    private static WebSocketServer server;
    private static SignalingServer state;

    /** One socket connection; id is its connection id (the "streamId" of join requests and waiting lists). */
    static final class Member {
        final WebSocket socket;
        final String id;
        String userId = "", userName = "";
        final Set<String> sessions = new HashSet<>();                 // stream ids issued, not yet published
        final Set<String> published = new HashSet<>();                // stream ids this member published (may publish again)
        final Map<String, String> subscriptions = new HashMap<>();    // watched id -> stream id
        final Set<String> answeredMids = new HashSet<>();             // "<streamId>/<mid>" with a server candidate sent

        Member(WebSocket socket, String id) { this.socket = socket; this.id = id; }
    }

    record Stream(String id, Member owner, String role, String userId, String userName) {}

    static final class Room {
        final Set<Member> members = new LinkedHashSet<>();
        final Map<String, Stream> streams = new LinkedHashMap<>();
        final Map<String, String> endedRoles = new HashMap<>();
        final Map<String, Member> waiting = new LinkedHashMap<>();
    }

    private final Map<WebSocket, Member> members = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Set<Member>> offlineRooms = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    /** Starts the server once per JVM (later calls do nothing) and waits until the port answers. */
    public static synchronized void start(SSLContext ctx) throws Exception {
        if (server != null) return;
        prepareJdkTls(ctx);
        InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        SignalingServer rooms = new SignalingServer();
        WebSocketServer ws = new WebSocketServer(new InetSocketAddress(lo, PORT)) {
            @Override public void onStart() {}
            @Override public void onOpen(WebSocket socket, ClientHandshake handshake) { rooms.open(socket); }
            @Override public void onClose(WebSocket socket, int code, String reason, boolean remote) { rooms.close(socket); }
            @Override public void onMessage(WebSocket socket, String text) { rooms.message(socket, text); }
            @Override public void onError(WebSocket socket, Exception ex) {}
        };
        ws.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ctx));
        ws.setReuseAddr(true);
        ws.start();
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            try (Socket probe = new Socket(lo, PORT)) { break; }
            catch (IOException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(20);
            }
        }
        server = ws;
        state = rooms;
    }

    /** A fresh server for each test: every open connection is closed and all rooms are forgotten. */
    public static void reset() {
        if (state == null) return;
        List<WebSocket> open;
        synchronized (state) {
            open = new ArrayList<>(state.members.keySet());
            state.members.clear();
            state.rooms.clear();
            state.offlineRooms.clear();
        }
        for (WebSocket socket : open) socket.close();
    }

    /**
     * The JDK's TLS (this server's side) reads its named EC groups once per JVM, from the first EC provider; Robolectric
     * puts Conscrypt first, which cannot describe every JDK curve, so that first read is done with the JDK's own
     * providers ahead (creating one engine is enough), and the order is then restored.
     */
    static void prepareJdkTls(SSLContext ctx) {
        List<Provider> ahead = new ArrayList<>();
        for (Provider p : Security.getProviders()) {
            if (p.getName().equals("SUN")) break;
            ahead.add(p);
        }
        for (Provider p : ahead) Security.removeProvider(p.getName());
        try {
            ctx.createSSLEngine();
        } finally {
            for (int i = 0; i < ahead.size(); i++) Security.insertProviderAt(ahead.get(i), i + 1);
        }
    }

    public static synchronized void stop() throws InterruptedException {
        if (server != null) server.stop(1000);
        server = null;
    }

    private synchronized void open(WebSocket socket) {
        members.put(socket, new Member(socket, "c" + ids.incrementAndGet()));
    }

    private synchronized void close(WebSocket socket) {
        Member m = members.remove(socket);
        if (m == null) return;
        for (Room room : new ArrayList<>(rooms.values())) if (room.members.contains(m)) leave(m, room);
        for (Set<Member> offline : offlineRooms.values()) offline.remove(m);
    }

    private synchronized void message(WebSocket socket, String text) {
        Member m = members.get(socket);
        if (m == null) return;
        try {
            handle(m, new JSONObject(text));
        } catch (JSONException e) {
            send(m, "error", "message", "Bad frame: " + e.getMessage());
        }
    }

    private void handle(Member m, JSONObject f) throws JSONException {
        Room room = f.has("room") ? room(f.getString("room")) : null;
        switch (f.getString("id")) {
            case "requestSession" -> {
                String streamId = "s" + ids.incrementAndGet();
                m.sessions.add(streamId);
                send(m, "sessionId", "streamId", streamId);
            }
            case "joinroom" -> join(m, room(f.getString("name")), f.optString("userID"), f.optString("userName"), f.optString("sdpOffer", null));
            case "leaveRoom" -> { if (room.members.contains(m)) leave(m, room); }
            case "joinOffline" -> offlineRooms.computeIfAbsent(f.getString("broadcastId"), k -> new LinkedHashSet<>()).add(m);
            case "leaveOffline" -> offlineRooms.getOrDefault(f.getString("broadcastId"), new HashSet<>()).remove(m);
            case "presenter" -> publish(m, room, f);
            case "viewer" -> {
                String streamId = f.getString("streamId");
                Stream s = room.streams.get(streamId);
                if (s == null) {
                    send(m, "connectionError", "streamId", streamId, "role", room.endedRoles.getOrDefault(streamId, "guest"));
                } else {
                    m.subscriptions.put(streamId, streamId);
                    send(m, "viewerResponse", "streamId", streamId, "sdpAnswer", answer(f.getString("sdpOffer"), m.id + streamId));
                }
            }
            case "onIceCandidate" -> {
                String streamId = f.getString("streamId");
                JSONObject c = f.getJSONObject("candidate");
                boolean own = room != null && room.streams.containsKey(streamId) && room.streams.get(streamId).owner() == m;
                if ((own || m.subscriptions.containsKey(streamId)) && m.answeredMids.add(streamId + "/" + c.optString("sdpMid"))) {
                    int port = 40000 + Math.floorMod((m.id + streamId).hashCode(), 20000);
                    send(m, "iceCandidate", "streamId", streamId, "room", f.optString("room"), "candidate", new JSONObject()
                            .put("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host")
                            .put("sdpMid", c.optString("sdpMid")).put("sdpMLineIndex", c.optInt("sdpMLineIndex")));
                }
            }
            case "comment" -> {
                JSONObject out = new JSONObject(f.toString());
                for (Member to : audience(f.getString("room"), f.optBoolean("offline"))) send(to, out);
            }
            case "like" -> {
                for (Member to : audience(f.getString("broadcastId"), f.optBoolean("offline"))) send(to, "like", "userId", f.optString("userId"));
            }
            case "gift" -> {
                Set<Member> to = new LinkedHashSet<>(audience(f.getString("broadcastId"), false));
                to.addAll(audience(f.getString("broadcastId"), true));
                for (Member r : to) if (r.userId.equals(f.optString("receiverId"))) send(r, new JSONObject(f.toString()));
            }
            case "videoToggle" -> {
                Stream s = room.streams.get(f.getString("streamId"));
                if (s != null && s.owner() == m)
                    for (Member to : room.members) if (to != m) send(to, "videoToggle", "streamId", s.id(), "hidden", !f.getBoolean("enabled"));
            }
            case "joinRequest" -> {
                m.userId = f.optString("userId", m.userId);
                m.userName = f.optString("userName", m.userName);
                room.waiting.put(m.id, m);
                for (Stream s : room.streams.values())
                    if (s.role().equals("admin")) send(s.owner(), "joinRequest", "userId", m.userId, "streamId", m.id, "userName", m.userName);
            }
            case "waitingList" -> {
                JSONArray users = new JSONArray();
                for (Member w : room.waiting.values())
                    users.put(new JSONObject().put("streamId", w.id).put("userId", w.userId).put("userName", w.userName));
                send(m, "waitingList", "users", users);
            }
            case "joinResponse" -> {
                Member requester = room.waiting.remove(f.getString("streamId"));
                if (requester != null) send(requester, "joinResponse", "accepted", f.getBoolean("accepted"));
            }
            case "invite" -> {
                for (Member to : room.members) if (to.userId.equals(f.getString("userId"))) send(to, "invite");
            }
            case "removeGuest" -> {
                Stream s = room.streams.get(f.getString("streamId"));
                if (s != null && !s.role().equals("admin")) {
                    end(room, s, null);
                    if (room.members.contains(s.owner()) && isViewer(room, s.owner())) announceViewer(room, s.owner(), true);
                }
            }
            default -> send(m, "error", "message", "Unknown frame " + f.getString("id"));
        }
    }

    /** Joining tells the member the streams present (not its own); a viewer's first join is announced to the room. */
    private void join(Member m, Room room, String userId, String userName, String sdpOffer) {
        if (!userId.isEmpty()) m.userId = userId;
        m.userName = userName;
        boolean isNew = room.members.add(m);
        send(m, "joined", "room", roomName(room));
        if (isNew && isViewer(room, m)) announceViewer(room, m, true);
        Stream admin = null;
        for (Stream s : room.streams.values()) {
            if (s.role().equals("admin")) admin = s;
            if (s.owner() != m)
                send(m, "streamAdded", "streamId", s.id(), "role", s.role(), "userId", s.userId(), "userName", s.userName(), "existing", true);
        }
        if (sdpOffer != null) {
            // A one-to-many viewer joins with its offer: it watches the host, under its own user id.
            if (admin == null) {
                send(m, "error", "message", "No active presenter in this room");
            } else {
                m.subscriptions.put(m.userId, admin.id());
                send(m, "viewerResponse", "streamId", m.userId, "sdpAnswer", answer(sdpOffer, m.id + admin.id()));
            }
        } else if (admin == null) {
            send(m, "noPresenter");
        }
    }

    /** A presenter offer publishes one of the member's sessions in the room. */
    private void publish(Member m, Room room, JSONObject f) throws JSONException {
        String streamId = f.optString("streamId");
        String role = f.optString("role", "guest");
        if (!m.sessions.contains(streamId) && !m.published.contains(streamId)) {
            send(m, "presenterResponse", "streamId", streamId, "error", "Unknown session for presenter");
            return;
        }
        for (Stream s : room.streams.values()) {
            if (role.equals("admin") && s.role().equals("admin") && !s.userId().equals(f.optString("userId"))) {
                send(m, "denied", "reason", "The room already has a presenter");
                return;
            }
        }
        boolean wasViewer = room.members.contains(m) && isViewer(room, m);
        m.userId = f.optString("userId", m.userId);
        m.userName = f.optString("userName", m.userName);
        m.sessions.remove(streamId);
        m.published.add(streamId);
        room.members.add(m);
        room.waiting.remove(m.id);
        Stream stream = new Stream(streamId, m, role, m.userId, m.userName);
        room.streams.put(streamId, stream);
        if (wasViewer) announceViewer(room, m, false);
        send(m, "presenterResponse", "streamId", streamId, "sdpAnswer", answer(f.getString("sdpOffer"), m.id + streamId));
        for (Member to : room.members) {
            if (to == m) continue;
            send(to, "streamAdded", "streamId", streamId, "role", role, "userId", stream.userId(), "userName", stream.userName(), "existing", false);
            if (role.equals("admin")) send(to, "liveStatus", "online", true);
        }
    }

    private void leave(Member m, Room room) {
        boolean wasViewer = isViewer(room, m);
        for (Stream s : new ArrayList<>(room.streams.values())) if (s.owner() == m) end(room, s, m);
        room.members.remove(m);
        room.waiting.remove(m.id);
        m.subscriptions.clear();
        if (wasViewer) announceViewer(room, m, false);
    }

    /** A stream stops: every member (but skip, the one leaving) is told; the host's end also ends the live status. */
    private void end(Room room, Stream s, Member skip) {
        room.streams.remove(s.id());
        room.endedRoles.put(s.id(), s.role());
        for (Member to : room.members) {
            if (to == skip) continue;
            send(to, "streamState", "streamId", s.id(), "role", s.role(), "active", false);
            if (to.subscriptions.containsValue(s.id())) send(to, "stopCommunication");
            if (s.role().equals("admin")) send(to, "liveStatus", "online", false);
        }
    }

    private void announceViewer(Room room, Member viewer, boolean joined) {
        int total = 0;
        for (Member x : room.members) if (isViewer(room, x)) total++;
        for (Member to : room.members) {
            try {
                send(to, "viewers", "joined", joined, "total", total,
                        "user", new JSONObject().put("userId", viewer.userId).put("userName", viewer.userName));
            } catch (JSONException ignored) {
            }
        }
    }

    private static boolean isViewer(Room room, Member m) {
        if (!room.members.contains(m)) return false;
        for (Stream s : room.streams.values()) if (s.owner() == m) return false;
        return true;
    }

    private Collection<Member> audience(String roomName, boolean offline) {
        if (offline) return new ArrayList<>(offlineRooms.getOrDefault(roomName, Set.of()));
        Room room = rooms.get(roomName);
        return room == null ? List.of() : new ArrayList<>(room.members);
    }

    private Room room(String name) { return rooms.computeIfAbsent(name, k -> new Room()); }

    private String roomName(Room room) {
        for (Map.Entry<String, Room> e : rooms.entrySet()) if (e.getValue() == room) return e.getKey();
        return "";
    }

    /**
     * The media server's answer to an offer: the same media lines with the direction mirrored (sendonly <-> recvonly),
     * the server's ICE credentials and fingerprint, DTLS role active, no candidates or client track ids.
     */
    static String answer(String offer, String seed) {
        String credentials = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
        StringBuilder fingerprint = new StringBuilder();
        Random bytes = new Random(seed.hashCode());
        for (int i = 0; i < 32; i++) fingerprint.append(i > 0 ? ":" : "").append(String.format("%02X", bytes.nextInt(256)));
        StringBuilder out = new StringBuilder();
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("a=candidate") || line.startsWith("a=msid:") || line.startsWith("a=ssrc")) continue;
            if (line.startsWith("o=")) line = "o=- " + Math.abs(seed.hashCode()) + " 2 IN IP4 127.0.0.1";
            else if (line.startsWith("a=ice-ufrag:")) line = "a=ice-ufrag:" + credentials.substring(0, 8);
            else if (line.startsWith("a=ice-pwd:")) line = "a=ice-pwd:" + credentials.substring(8);
            else if (line.startsWith("a=fingerprint:")) line = "a=fingerprint:sha-256 " + fingerprint;
            else if (line.equals("a=setup:actpass")) line = "a=setup:active";
            else if (line.equals("a=sendonly")) line = "a=recvonly";
            else if (line.equals("a=recvonly")) line = "a=sendonly";
            out.append(line).append("\r\n");
        }
        return out.toString();
    }

    private void send(Member to, String id, Object... keyValues) {
        try {
            JSONObject frame = new JSONObject().put("id", id);
            for (int i = 0; i < keyValues.length; i += 2) frame.put((String) keyValues[i], keyValues[i + 1]);
            send(to, frame);
        } catch (JSONException ignored) {
        }
    }

    private static void send(Member to, JSONObject frame) {
        if (to.socket.isOpen()) to.socket.send(frame.toString());
    }
}
