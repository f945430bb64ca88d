/*
 * Describes a GET for one page of the followers_list endpoint, sending the stored user id and
 * access token alongside the member id, username, page number and record value passed to the
 * constructor.
 */
package app.net;

import app.net.callback.ApiCall;
import com.fenleto.liveplus.App;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class FollowersListRequest extends ApiCall
{
    public String memberId;
    public String username;
    public String pageNo;
    /**
     * Sent under the "record" key; FollowingListRequest has no counterpart to it.
     */
    public String record;

    public FollowersListRequest(String memberId, String username, String pageNo,String record)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/user/followers_list";
        this.memberId = memberId;
        this.username = username;
        this.pageNo = pageNo;
        this.record = record;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        params.put("member_id", memberId);
        params.put("username", username);
        params.put("page_no", pageNo);
        // All four constructor values go in unchanged, so a null one is put into the map as null.
        params.put("record", record);
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
