/*
 * Carries a stream's id, user id, user name and role as immutable fields, with identity based on
 * the stream id alone, compared without regard to case.
 */
package app.broadcast.ui;

import java.util.Locale;

import app.role.UserRole;

public class StreamInfo {
    public final String streamId;
    public final String userId;
    public final String userName;

    public final UserRole role;


    public StreamInfo(String streamId, String userId, String userName, UserRole role) {
        this.streamId = streamId;
        this.userId = userId;
        this.userName = userName;
        this.role = role;
    }

    public String getStreamId() {
        // A null streamId comes back as the string "null" rather than null.
        return String.valueOf(streamId);
    }

    @Override
    public boolean equals(Object obj) {
        // Only streamId counts: "AbC" and "abc" are equal whatever the other fields hold, and two
        // null ids are equal.
        return obj instanceof StreamInfo && (streamId == null ? ((StreamInfo) obj).streamId == null : streamId.equalsIgnoreCase(((StreamInfo) obj).streamId));
    }

    @Override
    public int hashCode() {
        int result = 7;
        // Lower-casing in Locale.ROOT keeps the hash matching the case-insensitive equals. For
        // example, "AbC" and "abc" both give 119 plus "abc".hashCode(), and a null id gives 119.
        result = 17 * result + (this.streamId != null ? this.streamId.toLowerCase(Locale.ROOT).hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "StreamInfo{" + "streamId='" + streamId + '\'' + ", userId='" + userId + '\'' + ", userName='" + userName + '\'' + ", role=" + role + '}';
    }
}
