/*
 * Builds a POST with the session credentials, the id of the requesting member and the chosen
 * answer, and the constructor fixes the URL and the method.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * POST that accepts or declines the follow request memberId sent to the signed-in user.
 */
public class FollowRequestActionRequest extends ApiCall
{
    public String memberId;
    public RequestAction action;

    public FollowRequestActionRequest(String memberId, RequestAction action)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/follow_request_action";
        this.memberId = memberId;
        this.action = action;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        params.put("member_id", memberId != null ? memberId : "");
        // A null action is sent as a decline, and the name is lower-cased; for example, Accept
        // becomes "accept".
        params.put("action", (action == null ? RequestAction.Decline : action).name().toLowerCase());
        return params;
    }
}
