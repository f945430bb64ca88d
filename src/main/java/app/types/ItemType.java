/*
 * Maps the backend's type strings to constants, with unknown as the fallback, so callers can
 * switch on the result without a null check.
 */
package app.types;

/** The kind of a notification or push message; the backend sends it as value. */
public enum ItemType {
    unknown(""),
    receivedFollowReq("request_sent"),
    followed("follow"),
    acceptedFollowReq("request_accept"),
    addedInGroup("add_group"),
    startedBroadcast("start_broadcast"),
    withdrawApproved("withdraw_approved"),
    withdrawCancelled("withdraw_cancelled"),
    giftReceived("gift_received");

    public final String value;

    ItemType(String value) {
        this.value = value;
    }

    /** Never null: a missing or unknown value gives unknown. */
    public static ItemType fromValue(String value) {
        for (ItemType type : values()) {
            // Case is ignored, so "FOLLOW" gives followed; null never matches any value, and ""
            // matches unknown itself.
            if (type.value.equalsIgnoreCase(value)) return type;
        }
        return unknown;
    }
}
