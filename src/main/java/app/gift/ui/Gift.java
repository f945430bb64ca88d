/*
 * Holds one gift as read from the gift list response and written back out when a gift is sent.
 * fromJson maps the gift_* keys onto string fields, the grid code sets position, and the getters
 * give fallback values so callers get a non-null name, image URL and credit. toJson writes a
 * different shape from the one read: it uses gift_image instead of gift_image_url and writes the
 * credit as an integer.
 */
package app.gift.ui;

import org.json.JSONObject;

public class Gift {
    public String id;
    public String name;
    public String imageUrl;
    public String credit;
    public String status;
    public String createdAt;
    public boolean selected = false;

    public int position;

    public static final Gift fromJson(JSONObject jsonData) {
        Gift dataItem = new Gift();

        try {
            // A missing key yields an empty string; if a getString call throws, that field and the
            // ones after it stay null and the getters' fallbacks apply.
            dataItem.id = jsonData.has("gift_id") ? jsonData.getString("gift_id") : "";
            dataItem.name = jsonData.has("gift_name") ? jsonData.getString("gift_name") : "";
            dataItem.credit = jsonData.has("gift_credit") ? jsonData.getString("gift_credit") : "";
            dataItem.imageUrl = jsonData.has("gift_image_url") ? jsonData.getString("gift_image_url") : "";
            dataItem.status = jsonData.has("gift_status") ? jsonData.getString("gift_status") : "";
            dataItem.createdAt = jsonData.has("gift_created") ? jsonData.getString("gift_created") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataItem;
    }

    @Override
    public String toString() {
        return "Gift{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", credit='" + credit + '\'' +
                ", status='" + status + '\'' +
                ", createdAt='" + createdAt + '\'' +
                '}';
    }

    public String getCredit() { return credit == null ? "0" : credit; }

    public String getImageUrl() { return imageUrl == null ? "no-url-found" : imageUrl; }

    public String getName() { return name == null ? "" : name; }

    /**
     * Non-numeric credit gives 0, for example "12.5" or "" both fail to parse and return 0, which
     * SendClickListener treats as no usable gift selected.
     */
    public int getCreditAmount() {
        int number = 0;
        try { number = Integer.parseInt(getCredit()); } catch (Exception e) {}
        return number;
    }

    public boolean isSelected() { return selected; }
    public JSONObject toJson() {
        JSONObject jsonGift = new JSONObject();
        try {
            jsonGift.put("gift_id", id != null ? id : "");
            jsonGift.put("gift_name", getName());
            jsonGift.put("gift_image", getImageUrl());
            jsonGift.put("gift_credit", getCreditAmount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonGift;
    }
}
