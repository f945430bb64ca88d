/*
 * Describes a GET to the same mygroup endpoint as GroupListRequest with isMyGroup true, but sends
 * type "all" and no member_id key. Every value except the page number comes from
 * App.getPreferences() at the time requestHeaders() runs.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class MyGroupRequest extends ApiCall
{
    public String pageNo;

    public MyGroupRequest(String pageNo)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/mygroup";
        this.pageNo = pageNo;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        params.put("username", App.getPreferences().getUserName());
        params.put("page_no", pageNo);
        params.put("type", "all");
        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
