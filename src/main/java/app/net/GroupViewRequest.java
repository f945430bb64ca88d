/*
 * Describes a GET to the admin groupview endpoint for a single group, sending the stored user id
 * and access token with the group id.
 */
package app.net;

import app.net.callback.ApiCall;
import com.fenleto.liveplus.App;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class GroupViewRequest extends ApiCall
{
    public String groupId;    //Group id of which group

    public GroupViewRequest(String groupId)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/admin/groupview";
        this.groupId = groupId;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        // The group id travels under the key "id" here, whereas the group delete and leave
        // requests use "group_id".
        params.put("id", groupId);
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
