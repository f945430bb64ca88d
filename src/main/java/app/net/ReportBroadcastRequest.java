/*
 * Describes a POST to the broadcast report endpoint carrying a broadcast id and a free-text
 * description, with the caller identified by the stored user id and access token.
 */
package app.net;

import app.net.callback.ApiCall;
import com.fenleto.liveplus.App;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class ReportBroadcastRequest extends ApiCall
{
    public String broadcastId, description;

    public ReportBroadcastRequest(String broadcastId, String description)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/report";
        this.broadcastId = broadcastId;
        this.description = description;
        this.method = HttpMethod.post;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        // This endpoint takes the user id under "userid", like ChangePasswordRequest, not
        // "user_id".
        params.put("userid", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        params.put("broadcast_id", broadcastId);
        params.put("description", description);
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
