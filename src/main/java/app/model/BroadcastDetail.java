/*
 * Parses a detailed broadcast view from JSON and keeps every value as a raw string, including the
 * counts and the follow and block flags. The getters turn null text into "", and the like count is
 * parsed into an int only when it is asked for. Some keys are read only to be discarded.
 */
package app.model;

import org.json.JSONObject;

public class BroadcastDetail {
    public String broadcastId;
    public String broadcastName;
    public String broadcastStatus;
    public String authorId;
    public String authorName;
    public String authorPic;
    public String latitude;
    public String longitude;
    /**
     * Kept as text; getLikeCount converts it again on each call.
     */
    public String likeCount;
    public String viewerCount;
    /**
     * Stored exactly as received from is_follow, with no conversion to a boolean; the same holds
     * for blocked, requested and followButtonState.
     */
    public String follow;
    public String blocked;
    public String requested;
    public String followButtonState;

    public BroadcastDetail() {
    }

    public static BroadcastDetail fromJson(JSONObject jsonObject) {
        BroadcastDetail b = new BroadcastDetail();
        // A single try covers every key. The first read that throws ends parsing and logs the
        // trace, and all fields after it stay null.
        try {

            b.broadcastId = jsonObject.has("broadcast_id") ?
                    jsonObject.getString("broadcast_id") : null;
            b.broadcastName = jsonObject.has("broadcast_name") ?
                    jsonObject.getString("broadcast_name") : null;
            b.broadcastStatus = jsonObject.has("broadcast_status") ?
                    jsonObject.getString("broadcast_status") : null;
            b.authorId = jsonObject.has("author_id") ?
                    jsonObject.getString("author_id") : null;
            b.authorName = jsonObject.has("author_name") ?
                    jsonObject.getString("author_name") : null;
            b.authorPic = jsonObject.has("author_pic") ?
                    jsonObject.getString("author_pic") : null;
            // read but not stored
            if (jsonObject.has("author_country")) {
                jsonObject.getString("author_country");
            }
            b.latitude = jsonObject.has("latitude") ?
                    jsonObject.getString("latitude") : null;
            b.longitude = jsonObject.has("longitude") ?
                    jsonObject.getString("longitude") : null;
            b.likeCount = jsonObject.has("like_count") ?
                    jsonObject.getString("like_count") : null;
            if (jsonObject.has("is_like")) {
                jsonObject.getString("is_like");
            }
            b.viewerCount = jsonObject.has("viewer_count") ?
                    jsonObject.getString("viewer_count") : null;
            if (jsonObject.has("created_at")) {
                jsonObject.getString("created_at");
            }
            b.follow = jsonObject.has("is_follow") ?
                    jsonObject.getString("is_follow") : null;
            b.blocked = jsonObject.has("is_block") ?
                    jsonObject.getString("is_block") : null;
            b.requested = jsonObject.has("is_requested") ?
                    jsonObject.getString("is_requested") : null;
            b.followButtonState = jsonObject.has("is_follow_button") ?
                    jsonObject.getString("is_follow_button") : null;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }


    public String getAuthorId() {
        return authorId;
    }

    public String getFollowButtonState() {
        // Returns the raw is_follow_button text, or null when that key was absent or parsing
        // stopped before it.
        return followButtonState;
    }

    public int getLikeCount() {
        int c = 0;
        try {
            // Missing, empty or non-numeric text falls back to 0. For example "12" gives 12, a
            // null count becomes "" and then 0, and "1.5" gives 0.
            c = Integer.parseInt(getLikeCountText());
        } catch (Exception e) {
        }
        return c;
    }

    public String getLikeCountText() {
        return (likeCount == null) ? "" : likeCount;
    }

    public String getViewerCountText() {
        return (viewerCount == null) ? "" : viewerCount;
    }

    public void setExtra1(String extra1) {
    }

    public void setExtra2(String extra2) {
    }

    public void setExtra3(String extra3) {
    }
}
