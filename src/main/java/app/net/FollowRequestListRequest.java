/*
 * Builds the GET with the session credentials and the requested page. FollowRequestFragment sends
 * "1" for a fresh load and higher numbers while the list is scrolled.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * GET of the pending follow requests sent to the signed-in user, one page at a time.
 */
public class FollowRequestListRequest extends ApiCall
{
    public String pageNo;

    public FollowRequestListRequest(String pageNo)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/follow_requests";
        this.pageNo = pageNo;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        // The page string is put into the map exactly as the caller gave it.
        params.put("page_no", pageNo);
        return params;
    }
}
