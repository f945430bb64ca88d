/*
 * Sends the session credentials, the user being viewed as member_id and the page number as GET
 * parameters, and a null userId is sent as an empty string.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * GET of one user's broadcasts ordered by how often they were watched (viewer count), one page at
 * a time. An empty userId means the signed-in user.
 */
public class MostWatchedRequest extends ApiCall
{
    public String pageNo;
    public String userId;

    public MostWatchedRequest(String pageNo, String userId)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/most_watched";
        this.pageNo = pageNo;
        this.userId = userId;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        // user_id is always the signed-in user read from preferences, while member_id is the user
        // passed to the constructor.
        params.put("member_id", userId != null ? userId : "");
        params.put("page_no", pageNo);
        return params;
    }
}
