/*
 * Prepares a GET with the stored user id and access token plus one broadcast id, and a null id is
 * sent as an empty string.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

/**
 * GET of one broadcast's details as seen by the signed-in user (like, follow and block state).
 * The id may also be a share link ending in the id.
 */
public class BroadcastFetchRequest extends ApiCall
{
    public String broadcastId;

    public BroadcastFetchRequest(String broadcastId)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/details";
        this.broadcastId = broadcastId;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        // The null guard keeps null values out of the map, but the id is not checked or trimmed
        // here.
        params.put("broadcast_id", broadcastId != null ? broadcastId : "");
        return params;
    }
}
