/*
 * Plain carrier of one comment: its text, room, ids, time, and the author's name and avatar. It
 * has no constructor of its own, so it is filled by assigning its public fields.
 */
package app.signal;

/**
 * One comment in a room, as sent to and echoed by the signaling server.
 */
public class ChatMessage {
    public String text;
    public String avatarUrl;
    public String roomName;
    public String commentId;
    public String time;
    public String userId;
    public String userName;

    public String getText() {
        return text;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        // Only commentId, userId and text are printed, and the room, time, name and avatar are
        // left out.
        return "{commentId='" + commentId + "', userId='" + userId + "', text='" + text + "'}";
    }
}
