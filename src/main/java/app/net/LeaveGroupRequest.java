/*
 * Describes a POST to the leftgroup endpoint for one group id, identifying the caller by the user
 * id and access token from App.getPreferences() at the time requestHeaders() runs.
 */
package app.net;

import app.net.callback.ApiCall;
import com.fenleto.liveplus.App;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class LeaveGroupRequest extends ApiCall
{
    public String groupId;    //Group id of which group

    public LeaveGroupRequest(String groupId)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/leftgroup";
        this.groupId = groupId;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        // Uses the same "group_id" key as GroupDeleteRequest; only the URL differs between the
        // two.
        params.put("group_id", groupId);
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
