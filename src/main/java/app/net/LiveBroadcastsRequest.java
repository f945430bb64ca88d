/*
 * Describes a GET to the broadcast live endpoint with no paging or search input; a fresh map is
 * built on each call, so a later change of account is reflected.
 */
package app.net;

import app.net.callback.ApiCall;
import com.fenleto.liveplus.App;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes no arguments; requestHeaders sends only the user id and access token.
 */
public class LiveBroadcastsRequest extends ApiCall
{
    public LiveBroadcastsRequest()
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/live";
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
