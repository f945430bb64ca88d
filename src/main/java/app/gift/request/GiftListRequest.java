/*
 * Builds a GET call for the signed-in user's gift list. The user id, access token and optional
 * paging and keyword values all travel as request headers, not query parameters.
 */
package app.gift.request;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class GiftListRequest  extends ApiCall {

    public String keyword=null;
    /**
     * The constructor never sets this, so callers assign it before the call runs.
     */
    public int page=0;

    public GiftListRequest(String keyword) {
        super();
        baseUrl= "https://api.example/lumen/public/user/giftlists";
        method= HttpMethod.get;
        this.keyword=keyword;
    }

    @Override
    public Map<String, String> requestHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("user_id", App.getPreferences().getUserId());
        headers.put("access_token", App.getPreferences().getAccessToken());
        // With the default 0, no page_no header is sent at all.
        if(page>0) {
            headers.put("page_no", String.valueOf(page<=0 ? 1 : page));
        }
        if(keyword!=null) {
            headers.put("keyword", keyword==null ? "" : keyword);
        }

        return headers;
    }
}
