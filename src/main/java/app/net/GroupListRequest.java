/*
 * Describes a GET for one page of groups, where the isMyGroup flag picks both the endpoint and the
 * parameter set. With true it targets mygroup and adds the stored username plus empty member_id
 * and type keys; with false it targets membergroup and sends only the user id, token and page
 * number.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class GroupListRequest extends ApiCall
{
    public String pageNo;
    public boolean isMyGroup = false;

    public GroupListRequest(String pageNo, boolean isMyGroup)
    {
        // The two branches cover both boolean values, so baseUrl is always set, e.g. false gives
        // the membergroup URL.
        if(isMyGroup)
        {
            this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/mygroup";
        }
        else if(!isMyGroup)
        {
            this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/membergroup";
        }
        this.pageNo = pageNo;
        this.isMyGroup = isMyGroup;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("access_token", App.getPreferences().getAccessToken());
        params.put("page_no", pageNo);
        if (isMyGroup)
        {
            // ApiCall encodes the value, so "Ann Lee" is sent as "Ann+Lee". The extra keys are
            // sent empty only for mygroup.
            params.put("username", App.getPreferences().getUserName());
            params.put("member_id", "");
            params.put("type", "");
        }

        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
