/*
 * SignalingClient implements this, turning each call into a "gift" frame.
 */
package common.listener;

import org.json.JSONObject;

/**
 * Relays a sent gift to its receiver in the room (implemented by the signaling client).
 */
public interface GiftSender {
    void sendGift(String broadcastId, String receiverId, String senderName, JSONObject gift, int count);
}
