/*
 * Speaks a room's signaling protocol over a single WebSocket. The typed methods build frames
 * through send(), which passes the text to sendJson to be written on the RtcFactory executor.
 * Server frames arrive in the socket callbacks, are posted to the main looper, and handleMessage
 * dispatches each one to a SignalingListener method. connect() must run first, because sendJson
 * drops frames while socket is null or closed. sessionId is shared state: the caller sets it,
 * sendPresenterOffer puts it in the presenter frame, and handleMessage compares incoming
 * candidates with it to choose between the listener's own-stream and remote callbacks.
 */
package media.kurento.client.room;

import android.os.Handler;
import android.os.Looper;

import com.fenleto.kurentowrapper.ToastableException;
import com.fenleto.kurentowrapper.factory.RtcFactory;

import java.net.URI;
import java.util.ArrayList;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

import app.role.UserRole;
import app.signal.ChatMessage;
import app.signal.IceCandidateMessage;
import app.signal.SignalingResponse;
import app.util.Constants;
import common.listener.GiftSender;
import core.UserItem;
import core.live.room.client.JoinDecision;

/**
 * Room signaling over one WebSocket: JSON text frames, each with an "id". Sends go through the
 * executor; every server frame is handed to the listener on the main looper.
 *
 * Client to server: requestSession, joinroom, leaveRoom, joinOffline, leaveOffline, presenter,
 * viewer, onIceCandidate, comment, like, videoToggle, joinRequest, waitingList, joinResponse,
 * invite, removeGuest, gift.
 * Server to client: sessionId, joined, presenterResponse, viewerResponse, iceCandidate,
 * streamAdded, streamState, connectionError, viewers, comment, like, gift, videoToggle,
 * joinRequest, joinResponse, waitingList, invite, denied, noPresenter, stopCommunication, liveStatus,
 * error.
 */
public class SignalingClient implements GiftSender {

    /**
     * This connection's publishing session (stream id). Set by the screen when the session
     * arrives; server candidates for this id go to onIceCandidateReceived.
     */
    public String sessionId;
    /**
     * Runs sendJson's writes and disconnect's close, so callers on the main thread never write to
     * the socket themselves.
     */
    public final RtcFactory executor;
    public final String url;
    public final SignalingListener listener;
    /**
     * Every socket callback posts through this handler, so listener methods run on the main thread
     * whatever thread the WebSocket library calls from.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until connect(), and replaced by each later connect() call.
     */
    public WebSocketClient socket;

    public SignalingClient(RtcFactory executor, String url, SignalingListener listener) {
        this.executor = executor;
        this.url = url;
        this.listener = listener;
    }

    public void connect() {
        // Each callback only posts to mainHandler; the WebSocket thread never calls the listener
        // directly.
        socket = new WebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Always passes true; a closed socket is reported through
                        // onSocketDisconnected instead.
                        listener.onSocketConnected(true);
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Parsing runs on the main thread. A frame that is not JSON, has no
                            // "id", or lacks a field that its case reads with a get method throws
                            // JSONException, which is printed here, and the rest of that frame's
                            // handling is skipped.
                            handleMessage(new JSONObject(message));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSocketDisconnected();
                    }
                });
            }

            @Override
            public void onError(final Exception ex) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A socket failure reaches the same callback as a server "error" frame,
                        // which handleMessage wraps in a ToastableException.
                        listener.onRoomError(ex);
                    }
                });
            }
        };
        // Starts the handshake without waiting for it; onOpen is called later.
        socket.connect();
    }

    public boolean isConnected() {
        // False before connect(), during the handshake and after a close.
        return socket != null && socket.isOpen();
    }

    /**
     * Closes the socket after the frames already given (a last leaveRoom, say) went out.
     */
    public void disconnect() {
        // Captures the current socket, so a later connect() that replaces the field does not
        // change which socket this task closes.
        final WebSocketClient closing = socket;
        if (closing != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    closing.close();
                }
            });
        }
    }

    /**
     * Frames given while the socket is not open are dropped.
     */
    public void sendJson(final String json) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when sendJson is called, so a frame queued
                // before the socket opened is dropped.
                if (isConnected()) {
                    socket.send(json);
                }
            }
        });
    }

    public void requestSession() {
        send("requestSession");
    }

    public void joinRoom(String roomName, String userId, String userName) {
        // Note the key "userID" here, where the other frames use "userId".
        send("joinroom", "name", roomName, "userID", userId, "userName", userName);
    }

    public void leaveRoom(String roomName) {
        send("leaveRoom", "room", roomName);
    }

    public void joinOfflineRoom(String broadcastId) {
        send("joinOffline", "broadcastId", broadcastId);
    }

    public void leaveOfflineRoom(String broadcastId) {
        send("leaveOffline", "broadcastId", broadcastId);
    }

    /**
     * Publishes this connection's session (sessionId) in the room.
     */
    public void sendPresenterOffer(String roomName, String sdpOffer, String userId, String userName, UserRole role) {
        // Needs sessionId set first: while it is null, the "streamId" key drops out of the frame.
        // role is sent as its enum constant name.
        send("presenter", "room", roomName, "streamId", sessionId, "sdpOffer", sdpOffer, "userId", userId,
                "userName", userName, "role", role.name());
    }

    /**
     * Subscribes to another member's stream.
     */
    public void sendViewerOffer(String roomName, String userId, String userName, String streamId, String sdpOffer) {
        // streamId names the member being watched, such as one reported by streamAdded; the server
        // answers with a viewerResponse frame.
        send("viewer", "room", roomName, "userId", userId, "userName", userName, "streamId", streamId, "sdpOffer", sdpOffer);
    }

    public void sendIceCandidate(IceCandidateMessage message) {
        // Nests the candidate under the keys that handleMessage reads from incoming iceCandidate
        // frames: "candidate" for the SDP line, plus "sdpMid" and "sdpMLineIndex".
        JSONObject candidate = new JSONObject();
        try {
            candidate.put("candidate", message.sdp);
            candidate.put("sdpMid", message.sdpMid);
            candidate.put("sdpMLineIndex", message.sdpMLineIndex);
        } catch (JSONException e) {
            // If a put fails, the frame is still sent with whichever candidate keys were set.
            e.printStackTrace();
        }
        send("onIceCandidate", "room", message.roomName, "streamId", message.streamId, "candidate", candidate);
    }

    public void sendChatMessage(ChatMessage message) {
        sendComment(message, false);
    }

    public void sendOfflineChatMessage(ChatMessage message) {
        sendComment(message, true);
    }

    public void sendLike(String broadcastId, String count, String userId) {
        // count is sent as a string, not a number; sendOfflineLike builds the same frame with
        // "offline" set to true.
        send("like", "broadcastId", broadcastId, "count", count, "userId", userId, "offline", false);
    }

    public void sendOfflineLike(String broadcastId, String count, String userId) {
        send("like", "broadcastId", broadcastId, "count", count, "userId", userId, "offline", true);
    }

    public void sendVideoToggle(String roomName, boolean enabled, String streamId) {
        send("videoToggle", "room", roomName, "streamId", streamId, "enabled", enabled);
    }

    public void sendJoinRequest(String roomName, String userId, String userName) {
        send("joinRequest", "room", roomName, "userId", userId, "userName", userName);
    }

    public void requestWaitingList(String roomName) {
        send("waitingList", "room", roomName);
    }

    /**
     * streamId is the requester's connection id from the waiting list.
     */
    public void respondToJoinRequest(String roomName, String streamId, JoinDecision decision) {
        // Any decision other than accepted is sent as "accepted": false.
        send("joinResponse", "room", roomName, "streamId", streamId, "accepted", decision == JoinDecision.accepted);
    }

    public void inviteGuest(String roomName, String userId) {
        send("invite", "room", roomName, "userId", userId);
    }

    /**
     * Ends a guest's stream: the host removing a guest, or a guest leaving its own seat.
     */
    public void removeGuest(String roomName, String streamId) {
        send("removeGuest", "room", roomName, "streamId", streamId);
    }

    @Override
    public void sendGift(String broadcastId, String receiverId, String senderName, JSONObject gift, int count) {
        // gift is nested as a JSON object; incoming gift frames are handed to onGiftReceived
        // whole, without parsing.
        send("gift", "broadcastId", broadcastId, "receiverId", receiverId, "senderName", senderName, "gift", gift, "count", count);
    }

    public final void sendComment(ChatMessage message, boolean offline) {
        // Null fields, such as a missing avatarUrl, drop out of the frame; handleMessage reads the
        // avatar back with a null default.
        send("comment", "room", message.roomName, "commentId", message.commentId, "text", message.text,
                "userId", message.userId, "userName", message.userName, "avatarUrl", message.avatarUrl,
                "time", message.time, "offline", offline);
    }

    /**
     * Sends {"id": id, key1: value1, ...}; null values are left out.
     */
    public final void send(String id, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            // keyValues must alternate String keys and values. An odd count throws
            // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException; both
            // reach the caller. Example: send("like", "count", "3") sends
            // {"id":"like","count":"3"}.
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A value that org.json rejects, such as a NaN double, ends the loop early; the pairs
            // already put are still sent.
            e.printStackTrace();
        }
        sendJson(json.toString());
    }

    public final void handleMessage(JSONObject message) throws JSONException {
        // Null when absent, so a frame without a streamId never matches sessionId in the
        // iceCandidate case.
        String streamId = message.optString("streamId", null);
        // Read for every frame, though only the streamAdded, streamState and connectionError cases
        // pass it on; optString gives "" when the key is missing.
        UserRole role = UserRole.fromValue(message.optString("role"));
        // A frame whose id has no case here is ignored silently.
        switch (message.getString("id")) {
            case "sessionId":
                listener.onSessionIdReceived(streamId);
                break;
            case "joined":
                listener.onRoomResponse(message.toString());
                break;
            case "presenterResponse":
                listener.onPresenterResponse(new SignalingResponse(message.optString("sdpAnswer", null), message.optString("error", null)), streamId);
                break;
            case "viewerResponse":
                listener.onViewerResponse(new SignalingResponse(message.optString("sdpAnswer", null), message.optString("error", null)), streamId);
                break;
            case "iceCandidate":
                JSONObject candidate = message.getJSONObject("candidate");
                // Example: with sessionId "a", a candidate for streamId "a" goes to
                // onIceCandidateReceived as a WebRTC IceCandidate. A candidate for "b", or any
                // candidate while sessionId is still null, goes to onRemoteIceCandidate together
                // with its room.
                if (streamId != null && streamId.equals(sessionId)) {
                    listener.onIceCandidateReceived(new IceCandidate(candidate.getString("sdpMid"), candidate.getInt("sdpMLineIndex"), candidate.getString("candidate")), streamId);
                } else {
                    listener.onRemoteIceCandidate(new IceCandidateMessage(streamId, message.optString("room"), candidate.getString("candidate"), candidate.getString("sdpMid"), candidate.getInt("sdpMLineIndex")), streamId);
                }
                break;
            case "streamAdded":
                // userId is required, and getString throws if it is missing; userName defaults to
                // "" and existing defaults to false.
                listener.onStreamIdReturned(streamId, role, message.getString("userId"), message.optString("userName"), message.optBoolean("existing"));
                break;
            case "streamState":
                listener.onParticipantStateChanged(message.getBoolean("active"), streamId, role);
                break;
            case "connectionError":
                listener.onConnectionError(streamId, role);
                break;
            case "viewers":
                // joined, user and total are all required; a viewers frame that lacks one of them
                // is dropped.
                listener.onViewersAction(message.getBoolean("joined"), toUserItem(message.getJSONObject("user")), message.getInt("total"));
                break;
            case "comment":
                ChatMessage chat = new ChatMessage();
                chat.roomName = message.optString("room");
                chat.commentId = message.optString("commentId");
                chat.text = message.optString("text");
                chat.userId = message.optString("userId");
                chat.userName = message.optString("userName");
                // Unlike the other chat fields, which fall back to "", a missing avatar stays
                // null.
                chat.avatarUrl = message.optString("avatarUrl", null);
                chat.time = message.optString("time");
                listener.onChatMessageReceived(chat);
                break;
            case "like":
                listener.onLikeReceived(message.optString("userId"));
                break;
            case "gift":
                listener.onGiftReceived(message);
                break;
            case "videoToggle":
                // Incoming frames carry "hidden", while the outgoing videoToggle frame carries
                // "enabled".
                listener.onRemoteVideoToggled(streamId, message.getBoolean("hidden"));
                break;
            case "joinRequest":
                listener.onJoinRequestReceived(message.getString("userId"), streamId, message.optString("userName"));
                break;
            case "joinResponse":
                listener.onJoinRequestResult(message.getBoolean("accepted"));
                break;
            case "waitingList":
                // Each entry goes through toUserItem, so waiting users carry their connection id
                // in streamId and an avatarUrl derived from their userId.
                ArrayList<UserItem> users = new ArrayList<>();
                JSONArray array = message.getJSONArray("users");
                for (int i = 0; i < array.length(); i++) {
                    users.add(toUserItem(array.getJSONObject(i)));
                }
                listener.onWaitingListReceived(users);
                break;
            case "invite":
                listener.onGuestInvite();
                break;
            case "denied":
                listener.onBroadcastDenied(message.optString("reason"));
                break;
            case "noPresenter":
                listener.onNoPresenter();
                break;
            case "stopCommunication":
                listener.onStopRequested();
                break;
            case "liveStatus":
                listener.onLiveStatusChanged(message.getBoolean("online"));
                break;
            case "error":
                // Wrapping the message lets a server error reach onRoomError just as a socket
                // failure does; a missing message becomes "".
                listener.onRoomError(new ToastableException(message.optString("message")));
                break;
        }
    }

    public static UserItem toUserItem(JSONObject json) {
        UserItem user = new UserItem();
        // userId and userName fall back to "" when absent, and streamId falls back to null.
        user.userId = json.optString("userId");
        user.userName = json.optString("userName");
        user.streamId = json.optString("streamId", null);
        // The avatar is derived from userId through Constants.imageUrl rather than read from the
        // frame.
        user.avatarUrl = Constants.imageUrl(user.userId);
        return user;
    }
}
