/*
 * Maps one broadcast record between a JSON object and public fields, and builds lists of them from
 * a JSON array. fromJson fills the fields key by key. The getters turn absent strings into "" and
 * an absent presenter type into singleVideo. toString writes the fields back out under the same
 * keys. Nothing is checked beyond key presence, so callers get an object even from partial input.
 */
package app.model;

import java.util.ArrayList;

import app.types.CastType;
import app.util.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

public class Broadcast {
    public String id;
    public String name;
    public String status;
    public String authorId;
    public String authorName;
    public String authorPic;
    public String authorCountry;
    public String latitude;
    public String longitude;
    public int likeCount;
    public int viewerCount;
    public String createdAt;
    /**
     * Stays null when parsing stops early; getPresenterType then reports singleVideo.
     */
    public CastType presenterType;

    public Broadcast() {
    }

    public static Broadcast fromJson(JSONObject jsonObject) {
        Broadcast b = new Broadcast();
        // Declared outside the try so the type is converted only after every other key was read
        // without error.
        String presenterType = null;

        try {

            // Missing keys leave strings null and counts 0. Any exception in this block stops
            // parsing at that key, so the fields after it keep those defaults.
            b.id = jsonObject.has("broadcast_id") ?
                    jsonObject.getString("broadcast_id") : null;
            b.name = jsonObject.has("broadcast_name") ?
                    jsonObject.getString("broadcast_name") : null;
            b.status = jsonObject.has("broadcast_status") ?
                    jsonObject.getString("broadcast_status") : null;
            b.authorId = jsonObject.has("author_id") ?
                    jsonObject.getString("author_id") : null;
            b.authorName = jsonObject.has("author_name") ?
                    jsonObject.getString("author_name") : null;
            b.authorPic = jsonObject.has("author_pic") ?
                    jsonObject.getString("author_pic") : null;
            b.authorCountry = jsonObject.has("author_country") ?
                    jsonObject.getString("author_country") : null;
            b.latitude = jsonObject.has("latitude") ?
                    jsonObject.getString("latitude") : null;
            b.longitude = jsonObject.has("longitude") ?
                    jsonObject.getString("longitude") : null;
            b.likeCount = jsonObject.has("like_count") ?
                    jsonObject.getInt("like_count") : 0;
            b.viewerCount = jsonObject.has("viewer_count") ?
                    jsonObject.getInt("viewer_count") : 0;
            b.createdAt = jsonObject.has("created_at") ?
                    jsonObject.getString("created_at") : null;

            presenterType = jsonObject.has("presenter_type") ?
                    jsonObject.getString("presenter_type") : null;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns the partly filled object, with presenterType still null.
            return b;
        }
        try {
            b.presenterType = CastType.fromValue(presenterType);
        } catch (Exception e) {
        }
        return b;
    }

    public String getAuthorId() {
        return (authorId == null) ? "" : authorId;
    }

    public String getAuthorName() {
        return (authorName == null) ? "" : authorName;
    }

    public String getId() {
        return (id == null) ? "" : id;
    }

    public String getName() {
        return (name == null) ? "" : name;
    }

    public String getStatus() {
        return (status == null) ? "" : status;
    }

    public CastType getPresenterType() {
        return (presenterType == null) ? CastType.singleVideo : presenterType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getLatitude() {
        return (latitude == null) ? "" : latitude;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getLongitude() {
        return (longitude == null) ? "" : longitude;
    }

    public String getVideoUrl() {
        // Passes the raw id rather than getId(), so a null id reaches Constants.videoUrl
        // unchanged.
        return Constants.videoUrl(id);
    }

    public boolean isLive() {
        String status = (this.status == null) ? "" : this.status;
        // A null status reads as "", which gives false; "LIVE" and "Live" also count as live
        // because the match ignores case.
        return (status.equalsIgnoreCase("live"));
    }


    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {

            // Null strings become "" here, so those keys are always written. created_at goes in as
            // it is, and org.json drops a key whose value is null, so a null createdAt leaves that
            // key out.
            jsonObject.put("broadcast_id", getId());
            jsonObject.put("broadcast_name", getName());
            jsonObject.put("broadcast_status", getStatus());
            // Written as the enum constant's name, for example groupVideo4Seats, not as its value
            // "4".
            jsonObject.put("presenter_type", getPresenterType().name());
            jsonObject.put("author_id", getAuthorId());
            jsonObject.put("author_name", getAuthorName());
            jsonObject.put("author_pic", (authorPic == null) ? "" : authorPic);
            jsonObject.put("author_country", (authorCountry == null) ? "" : authorCountry);
            jsonObject.put("latitude", getLatitude());
            jsonObject.put("longitude", getLongitude());
            jsonObject.put("like_count", getLikeCount());
            jsonObject.put("viewer_count", viewerCount);
            jsonObject.put("created_at", getCreatedAt());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static ArrayList<Broadcast> fromJsonArray(JSONArray jsonArray) {
        ArrayList<Broadcast> items = new ArrayList<Broadcast>();
        // Keeps the array order. An element that is not a JSON object is logged and skipped, so
        // the list can be shorter than the array. A bad field inside an object still yields a
        // partial item, because fromJson catches its own errors.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                items.add(Broadcast.fromJson(jsonArray.getJSONObject(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

}
