/*
 * Describes a GET to the broadcast home endpoint with a keyword and page number, where
 * requestHeaders() fixes the remaining query values to constants.
 */
package app.net;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;
import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class HomeBroadcastRequest extends ApiCall
{
    public String keyword;
    public String pageNo;

    public HomeBroadcastRequest(String keyword,String pageNo)
    {
        this.baseUrl = "https://api.example/liveplus/lumen/public/broadcast/home";
        this.pageNo = pageNo;
        this.keyword = keyword;
        this.method = HttpMethod.get;
    }

    @Override
    public Map<String, String> requestHeaders()
    {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", App.getPreferences().getUserId());
        params.put("keyword", keyword);
        // hashtag is always empty, type is "1" (the same value SearchRequest uses for
        // SearchType.broadcast) and is_home_search is "1"; no access token is sent.
        params.put("hashtag", "");
        params.put("type", "1");
        params.put("is_home_search", "1");
        params.put("page_no", pageNo);

        return params;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
