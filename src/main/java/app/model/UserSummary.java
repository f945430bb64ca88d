/*
 * Holds a selectable user entry whose image URL is derived from its user id, with a null id read
 * as "".
 */
package app.model;

import app.util.Constants;

public class UserSummary {

    public String userId;
    public String name;
    public String avatarUrl;
    public boolean selected = false;

    public String getImageUrl() {
        return Constants.imageUrl(getUserId());
    }

    public String getUserId() {
        return (userId == null) ? "" : userId;
    }
}
