/*
 * Holds a name filter, a page number and the user whose broadcasts are wanted, and sends them with
 * the session credentials as GET parameters. The three-argument constructor delegates to the
 * four-argument one with an empty groupId.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * GET of one user's broadcasts, newest first, narrowed by a free-text filter on the name and, when
 * groupId is not empty, to the broadcasts made to that group.
 */
public class BroadcastsCall extends ApiCall
{
    public String filter;
    public String pageNo;
    public String userId;
    /**
     * Every constructor overwrites this default, and a null passed in is still sent as an empty
     * string.
     */
    public String groupId = "";

    public BroadcastsCall(String filter, String pageNo, String userId)
    {
        this(filter, pageNo, userId, "");
    }

    public BroadcastsCall(String filter, String pageNo, String userId, String groupId)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/user_broadcasts";
        this.filter = filter;
        this.pageNo = pageNo;
        this.userId = userId;
        this.groupId = groupId;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        params.put("filter", filter != null ? filter : "");
        // userId is the listed user and goes out as member_id, while user_id is always the
        // signed-in user read from preferences.
        params.put("member_id", userId != null ? userId : "");
        params.put("group_id", groupId != null ? groupId : "");
        // Sent as given, without a null guard, so callers pass a numeric string such as "1".
        params.put("page_no", pageNo);
        return params;
    }
}
