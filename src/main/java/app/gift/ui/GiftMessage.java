/*
 * Parses a gift frame into flat fields using opt-getters, so missing keys become empty strings or
 * zero instead of throwing. The coin amount, the new balance and the toast text are then all
 * derived from those fields.
 */
package app.gift.ui;

import org.json.JSONObject;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import app.util.AppUtils;

/**
 * A gift frame from the signaling server: {broadcastId, receiverId, senderName,
 * gift{gift_id, gift_name, gift_image, gift_credit}, count}. It reaches only its receiver.
 */
public class GiftMessage {
    public String broadcastId;
    public String receiverId;
    public String senderName;
    public String giftName;
    public String giftUrl;
    public int credit;
    public int count;

    public static GiftMessage fromJson(JSONObject json) {
        GiftMessage message = new GiftMessage();
        JSONObject gift = json.optJSONObject("gift");
        // A missing or non-object gift is replaced by an empty object, so the gift fields fall
        // back to empty strings and a credit of 0.
        if (gift == null) {
            gift = new JSONObject();
        }
        message.broadcastId = json.optString("broadcastId");
        message.receiverId = json.optString("receiverId");
        message.senderName = json.optString("senderName");
        // Defaults to 1 when absent, so a frame without a count still counts as a single gift.
        message.count = json.optInt("count", 1);
        message.giftName = gift.optString("gift_name");
        message.giftUrl = gift.optString("gift_image");
        message.credit = gift.optInt("gift_credit");
        return message;
    }

    /** Coins the receiver gets: the gift's credit times the count. */
    public int getCoins() {
        // Example: a gift_credit of 5 sent with count 3 gives 15 coins, and a missing credit gives
        // 0.
        return credit * count;
    }

    /** The receiver's balance with this gift added. */
    public int getBalance() {
        // Reads the stored coin total on every call and adds this gift to it; the sum itself is
        // not stored here.
        return App.getPreferences().getCoins() + getCoins();
    }

    public String getToastText() {
        // The format string is filled in the order sender name, count, gift name.
        return String.format(AppUtils.getString(R.string.live_gift_received), senderName, count, giftName);
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    /** The presenter the gift was sent to. */
    public String getPresenterId() {
        return receiverId;
    }
}
