/*
 * SignalingClient.respondToJoinRequest sends accepted as true and declined as false.
 */
package core.live.room.client;

/**
 * The host's answer to a viewer's request to join as a guest.
 */
public enum JoinDecision {
    accepted,
    declined
}
