/*
 * Holds a user's profile parsed from JSON and builds the Intents that open HomeActivity for that
 * user. fromJson reads names, contact data, counts and follow flags, uses defaults for missing
 * keys, and turns numeric strings into ints where it can. createPresenterIntent wraps
 * createHomeIntent and adds presenter extras, and both read userId and username from the parsed
 * profile. The getters replace null strings with "" so callers need no null checks.
 */
package app.model;

import android.content.Context;
import android.content.Intent;

import app.types.CastType;
import app.util.Constants;

import com.fenleto.liveplus.activity.HomeActivity;

import org.json.JSONObject;

public class UserProfile {
    public String userId;
    public String firstName;
    public String lastName;
    public String username;
    public String email;
    public String profilePic;
    public String uniqueId;
    public int broadcastCount;
    public int followerCount;
    public int followingCount;
    public int groupCount;
    /**
     * The flags start false and stay false when their key is absent.
     */
    public boolean isPrivate = false;
    public boolean isBlock = false;
    public boolean isFollow = false;
    public String followStatus;
    /**
     * age and totalLikeCount stay 0 when their text is missing or is not a whole number.
     */
    public int age = 0;
    public int totalLikeCount = 0;

    public UserProfile() {
    }

    public String getImageUrl() {
        // A null userId is passed on as "", so this call never hands null to Constants.imageUrl.
        return Constants.imageUrl((userId == null) ? "" : userId);
    }

    public String getEmail() {
        return (email != null) ? email : "";
    }

    public String getFollowStatus() {
        return (followStatus != null) ? followStatus : "";
    }

    public String getFullName() {
        // The space is always added. Both names null gives " ", and a first name "A" alone gives
        // "A " with a trailing space.
        StringBuilder sb = new StringBuilder();
        sb.append((firstName == null) ? "" : firstName);
        sb.append(" ");
        sb.append((lastName == null) ? "" : lastName);
        return sb.toString();
    }


    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("Profile{")
                .append("userId='").append(userId).append('\'')
                .append("firstName='").append(firstName).append('\'')
                .append(", lastName='").append(lastName).append('\'')
                .append(", userName='").append(username).append('\'')
                .append(", email='").append(email).append('\'')
                .append(", profilePic='").append(profilePic).append('\'')
                .append(", broadcastCount=").append(broadcastCount)
                .append(", followerCount=").append(followerCount)
                .append(", followingCount=").append(followingCount)
                .append(", groupCount=").append(groupCount)
                .append(", isPrivate=").append(isPrivate)
                .append(", isBlock=").append(isBlock)
                .append(", isFollow=").append(isFollow)
                .append(", followStatus='").append(followStatus).append('\'')
                .append('}');
        return s.toString();
    }


    public static UserProfile fromJson(JSONObject jsonObject) {
        UserProfile profile = new UserProfile();

        // One try covers every key, so an exception logs a trace and the profile comes back filled
        // up to the failing key.
        try {
            profile.firstName = jsonObject.has("first_name") ?
                    jsonObject.getString("first_name") : "";
            profile.lastName = jsonObject.has("last_name") ?
                    jsonObject.getString("last_name") : "";

            // The literal text "null", in any letter case, is treated as an empty name.
            profile.firstName = (profile.firstName.equalsIgnoreCase("null")) ? "" : profile.firstName;
            profile.lastName = (profile.lastName.equalsIgnoreCase("null")) ? "" : profile.lastName;

            profile.username = jsonObject.has("username") ?
                    jsonObject.getString("username") : "";
            profile.email = jsonObject.has("email") ?
                    jsonObject.getString("email") : "";
            profile.profilePic = jsonObject.has("profile_pic") ?
                    jsonObject.getString("profile_pic") : "";

            // userId is the only string here left null, rather than "", when its key is missing.
            if (jsonObject.has("user_id")) {
                profile.userId = jsonObject.getString("user_id");
            }

            // read but not stored
            if (jsonObject.has("dob")) {
                jsonObject.getString("dob");
            }

            // A missing age falls back to "0". A value such as "27" becomes 27, while "abc" fails
            // to parse and leaves age at 0.
            String age = jsonObject.has("age") ?
                    jsonObject.getString("age") : "0";

            try {
                profile.age = Integer.parseInt(age);
            } catch (Exception e) {
            }

            String totalLike = jsonObject.has("total_like_count") ?
                    jsonObject.getString("total_like_count") : "0";
            try {
                profile.totalLikeCount = Integer.parseInt(totalLike);
            } catch (Exception e) {
            }

            profile.uniqueId = jsonObject.has("uniqid") ?
                    jsonObject.getString("uniqid") : "";

            // Missing counts come in as "", which fails Integer.parseInt and leaves the count at
            // 0. Only the following and group counts log that failure.
            String broadcastCount = jsonObject.has("broadcast_count") ?
                    jsonObject.getString("broadcast_count") : "";
            try {
                profile.broadcastCount = Integer.parseInt(broadcastCount);
            } catch (Exception e) {
            }

            String followerCount = jsonObject.has("follower_count") ?
                    jsonObject.getString("follower_count") : "";
            try {
                profile.followerCount = Integer.parseInt(followerCount);
            } catch (Exception e) {
            }

            String followingCount = jsonObject.has("following_count") ?
                    jsonObject.getString("following_count") : "";
            try {
                profile.followingCount = Integer.parseInt(followingCount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String groupCount = jsonObject.has("group_count") ?
                    jsonObject.getString("group_count") : "";

            try {
                profile.groupCount = Integer.parseInt(groupCount);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // is_private counts as true only for the string "1", while is_block and is_follow are
            // read with getBoolean.
            profile.isPrivate = (jsonObject.has("is_private") && jsonObject.getString("is_private").equalsIgnoreCase("1"));
            profile.isBlock = (jsonObject.has("is_block") && jsonObject.getBoolean("is_block"));
            profile.isFollow = (jsonObject.has("is_follow") && jsonObject.getBoolean("is_follow"));
            profile.followStatus
                    = (jsonObject.has("follow_status")) ?
                    jsonObject.getString("follow_status") : "";

            CastType.fromValue(jsonObject.has("presenter_type") ?
                    jsonObject.getString("presenter_type") : "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return profile;
    }

    public Intent createPresenterIntent(
            Context context, boolean isAdmin, String broadcastId, String presenterId,
            String presenterName, String viewsCount, CastType castType
    ) {

        // Starts from the home intent so all its flags and extras carry over, then adds the
        // presenter's id and name.
        Intent intent = createHomeIntent(context, isAdmin, broadcastId, viewsCount, castType);
        intent.putExtra("presenterId", presenterId);
        intent.putExtra("presenterName", presenterName);

        return intent;
    }

    public Intent createHomeIntent(
            Context context, boolean isAdmin, String broadcastId, String viewsCount, CastType castType
    ) {
        // This static flag is set as soon as the intent is built, whether or not the intent is
        // ever started.
        HomeActivity.skipNextResume = true;
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK makes HomeActivity the root of a fresh task and
        // finishes the activities already in that task.
        intent
                .setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                );
        // Using the current time as the action makes intents built at different milliseconds
        // unequal under Intent.filterEquals, so they are not matched as the same PendingIntent.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra("pushnotification_id", "otherProfile");
        intent.putExtra("type", "follow");
        intent.putExtra("object_id", "");
        intent.putExtra("sender_userid", (userId == null) ? "" : userId);
        intent.putExtra("sender_username", (username == null) ? "" : username);
        intent.putExtra("isAdmin", isAdmin);
        intent.putExtra("broadcastId", broadcastId);
        intent.putExtra("viewsCount", viewsCount);
        // A null castType throws NullPointerException here.
        intent.putExtra("cast_type", castType.value);
        return intent;
    }

}
