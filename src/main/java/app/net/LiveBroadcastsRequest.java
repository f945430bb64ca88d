package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes no arguments; requestHeaders adds no entries of its own beyond the a_2.a call.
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
        c.b.b.a.a_2.a(params, "user_id", "access_token");
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
