/*
 * Plain holder that SignalingClient.toUserItem fills from server JSON; the fields are public and
 * the getters return them unchanged. toString leaves out avatarUrl.
 */
package core;

/**
 * A room member as the signaling server reports it: a viewer, a waiting requester or a guest.
 * streamId is the member's session (connection) id in the room.
 */
public class UserItem {
    public String userId;
    public String userName;
    public String avatarUrl;
    /**
     * Null when the frame carried no streamId.
     */
    public String streamId;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getStreamId() {
        return streamId;
    }

    @Override
    public String toString() {
        return "{userId='" + userId + "', userName='" + userName + "', streamId='" + streamId + "'}";
    }
}
