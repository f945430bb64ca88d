/*
 * Describes a GET to the broadcast channels endpoint that sends only a search keyword and a page
 * number, with no stored user id or access token.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import java.util.HashMap;
import java.util.Map;

public class ChannelsRequest extends ApiCall
{
    public String keyword;
    public String pageNo;

    public ChannelsRequest(String keyword,String pageNo)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/channels";
        this.keyword = keyword;
        this.pageNo = pageNo;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        // Both values go in exactly as passed, so a null keyword or pageNo is stored in the map as
        // null.
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("page_no", pageNo);

        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
