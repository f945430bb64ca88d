/*
 * Describes a POST to group_delete that names one group by id and identifies the caller with the
 * stored user id and access token, read from App.getPreferences() when requestHeaders() runs.
 */
package app.net;

import app.net.callback.ApiCall;
import com.fenleto.liveplus.App;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class GroupDeleteRequest extends ApiCall
{
    public String groupId;    //Group id of which group

    public GroupDeleteRequest(String groupId)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/group_delete";
        this.groupId = groupId;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        // The id goes under "group_id"; GroupViewRequest sends the same kind of id under "id".
        params.put("group_id", groupId);
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
