/*
 * Describes a GET for one page of the broadcast suggested endpoint, sending the page number and
 * the stored user id but no access token.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class SuggestedBroadcastsRequest extends ApiCall
{
    public String pageNo;

    public SuggestedBroadcastsRequest(String pageNo)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/suggested";
        this.pageNo = pageNo;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        // The order of these puts has no effect, as a HashMap keeps no insertion order.
        params.put("page_no", pageNo);
        params.put("user_id", App.getPreferences().getUserId());
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
