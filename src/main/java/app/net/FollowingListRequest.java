/*
 * Describes a GET for one page of the following_list endpoint, combining the stored user id and
 * access token with the member id, username and page number given to the constructor.
 */
package app.net;

import app.net.callback.ApiCall;
import com.fenleto.liveplus.App;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class FollowingListRequest extends ApiCall
{
    public String memberId;
    public String username;
    public String pageNo;

    public FollowingListRequest(String memberId, String username, String pageNo)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/following_list";
        this.memberId = memberId;
        this.username = username;
        this.pageNo = pageNo;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        // The login values are read from App.getPreferences() when requestHeaders() runs, so a
        // change of account after construction is picked up.
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        params.put("member_id", memberId);
        params.put("username", username);
        params.put("page_no", pageNo);
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
