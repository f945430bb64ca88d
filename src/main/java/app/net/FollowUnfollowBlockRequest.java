/*
 * Describes a POST to follow_unfollow_block that follows, blocks, unfollows or unblocks one member
 * for the stored user. The no-argument constructor sets only the URL and method, so the caller
 * must assign followType and memberId before requestHeaders() reads them.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class FollowUnfollowBlockRequest extends ApiCall
{
    public FollowType followType;
    public String memberId;

    /**
     * Each constant carries the numeric code sent as "type", e.g. Block sends "2" and UnBlock "4".
     */
    public enum FollowType
    {
        Follw(1),
        Block(2),
        UnFollow(3),
        UnBlock(4);

        private FollowType(int code)
        {
            this.code = code;
        }

        public final int code;
    }

    public FollowUnfollowBlockRequest()
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/follow_unfollow_block";
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        params.put("type", "" + followType.code);
        params.put("member_id", memberId);
        return params;
    }
}
