/*
 * Describes a GET for one page of the broadcast participants endpoint for one broadcast id, with
 * the stored user id and access token added when requestHeaders() runs.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class ParticipantsRequest extends ApiCall
{
    public String broadcastId;
    public String pageNo;

    public ParticipantsRequest(String broadcastId, String pageNo)
    {

        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/participants";

        this.pageNo=pageNo;
        this.broadcastId=broadcastId;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        // Both constructor values are sent unchanged; a null broadcastId becomes a null map value.
        params.put("broadcast_id", broadcastId);
        params.put("page_no", pageNo);
        return params;
    }
}
