/*
 * Receives the events that SignalingClient decodes from server frames. Every method has an empty
 * default, so a screen overrides only the events it needs. handleMessage calls at most one method
 * per frame. Many string arguments are read with optString, so a missing field arrives as ""
 * rather than null unless noted otherwise.
 */
package media.kurento.client.room;

import java.util.ArrayList;

import org.json.JSONObject;
import org.webrtc.IceCandidate;

import app.role.UserRole;
import app.signal.ChatMessage;
import app.signal.IceCandidateMessage;
import app.signal.SignalingResponse;
import core.UserItem;

/**
 * Callbacks of SignalingClient, one per server message (see SignalingClient). They arrive on the
 * main looper. A screen overrides the ones it handles; the others do nothing.
 */
public interface SignalingListener {

    /** The socket opened. */
    default void onSocketConnected(boolean isConnected) {}

    /** The socket closed. */
    default void onSocketDisconnected() {}

    /** An error frame (as ToastableException) or a socket failure (SocketException, IOException...). */
    default void onRoomError(Exception error) {}

    /** The server's answer to the joinroom frame, as text. */
    default void onRoomResponse(String response) {}

    /** A new publishing session (stream id) for this connection. */
    default void onSessionIdReceived(String sessionId) {}

    /**
     * response holds the frame's sdpAnswer and error, each null when absent; streamId is the
     * frame's, or null.
     */
    default void onPresenterResponse(SignalingResponse response, String streamId) {}

    /**
     * Same shape as onPresenterResponse, but answering a viewer offer.
     */
    default void onViewerResponse(SignalingResponse response, String streamId) {}

    /** A server candidate for this connection's own stream (streamId equals sessionId). */
    default void onIceCandidateReceived(IceCandidate candidate, String streamId) {}

    /** A server candidate for a watched stream. */
    default void onRemoteIceCandidate(IceCandidateMessage message, String streamId) {}

    /** A stream of another member: present when this member joined (isExisting) or started later. */
    default void onStreamIdReturned(String streamId, UserRole role, String userId, String userName, boolean isExisting) {}

    /** A stream stopped (isActive false) or started (true). */
    default void onParticipantStateChanged(boolean isActive, String streamId, UserRole role) {}

    /** A watched stream is not in the room (any more). */
    default void onConnectionError(String streamId, UserRole role) {}

    /**
     * isJoined is true for a member who arrived and false for one who left; user is built by
     * toUserItem, and totalViewers is the count the server sends with it.
     */
    default void onViewersAction(boolean isJoined, UserItem user, int totalViewers) {}

    /**
     * Fields missing from the frame arrive as "", except avatarUrl, which is null.
     */
    default void onChatMessageReceived(ChatMessage message) {}

    /**
     * userId is "" when the frame has none; no count is passed on.
     */
    default void onLikeReceived(String userId) {}

    /**
     * The whole frame, including its "id", so the handler reads the gift fields itself.
     */
    default void onGiftReceived(JSONObject gift) {}

    /** hidden is true when the stream's owner switched its video off. */
    default void onRemoteVideoToggled(String streamId, boolean hidden) {}

    /** (host) A viewer asks to join as guest; streamId is the requester's connection id. */
    default void onJoinRequestReceived(String userId, String streamId, String userName) {}

    /** (requester) The host's answer. */
    default void onJoinRequestResult(boolean isAccepted) {}

    /**
     * A new list for each waitingList frame; it is empty when the server lists no one.
     */
    default void onWaitingListReceived(ArrayList<? extends UserItem> waitingList) {}

    /** The host invites this user to join as guest. */
    default void onGuestInvite() {}

    /** The room refused this member's presenter offer. */
    default void onBroadcastDenied(String reason) {}

    /** The joined room has no host stream. */
    default void onNoPresenter() {}

    /** The stream watched through the joinroom offer stopped. */
    default void onStopRequested() {}

    /** The host's stream started (true) or stopped (false). */
    default void onLiveStatusChanged(boolean isOnline) {}
}
