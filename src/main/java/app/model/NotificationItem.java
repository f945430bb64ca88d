/*
 * Builds a notification entry from JSON. Absent string keys become "" rather than null. The type
 * goes through ItemType.fromValue and the presenter type through CastType.fromValue, each in its
 * own guard, so a failed conversion leaves the field's earlier value in place.
 */
package app.model;

import app.types.CastType;
import app.types.ItemType;

import org.json.JSONObject;

public class NotificationItem {
    public String id;
    public String title;
    public ItemType type;
    public String message;
    public String objectId;
    public String senderId;
    public String authorName;
    public String profilePic;
    public String createdAt;
    /**
     * This default survives an absent or unmatched presenter_type, and also a read error that
     * returns early.
     */
    public CastType presenterType = CastType.singleVideo;

    public NotificationItem() {
    }

    public String getObjectId() {
        return objectId;
    }

    public static final NotificationItem fromJson(JSONObject jsonObject) {
        NotificationItem n = new NotificationItem();
        // Read inside the main try but converted after it, so the conversion runs only when every
        // other key was read.
        String presenterType = null;

        try {
            n.id = jsonObject.has("notification_id") ?
                    jsonObject.getString("notification_id") : "";
            n.title = jsonObject.has("title") ?
                    jsonObject.getString("title") : "";
            String typeString = jsonObject.has("type") ?
                    jsonObject.getString("type") : "";
            // Has its own try: if ItemType.fromValue throws, type stays null and the keys after it
            // are still read.
            try {
                n.type = ItemType.fromValue(typeString);
            } catch (Exception e) {
            }
            n.objectId = jsonObject.has("object_id") ?
                    jsonObject.getString("object_id") : "";
            n.message = jsonObject.has("message") ?
                    jsonObject.getString("message") : "";
            n.senderId = jsonObject.has("sender_id") ?
                    jsonObject.getString("sender_id") : "";
            n.authorName = jsonObject.has("author_name") ?
                    jsonObject.getString("author_name") : "";
            n.profilePic = jsonObject.has("profile_pic") ?
                    jsonObject.getString("profile_pic") : "";
            n.createdAt = jsonObject.has("created_at") ?
                    jsonObject.getString("created_at") : "";

            presenterType = jsonObject.has("presenter_type") ?
                    jsonObject.getString("presenter_type") : null;


        } catch (Exception e) {
            e.printStackTrace();
            // The early return keeps the fields read so far and the default singleVideo presenter
            // type.
            return n;
        }

        try {
            n.presenterType = CastType.fromValue(presenterType);
        } catch (Exception e) {
        }
        return n;
    }
}
