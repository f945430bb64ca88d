/*
 * Builds a GET call for the user's pack list. The page and keyword given to the constructor are
 * sent as request headers next to the stored user id and access token.
 */
package app.gift.request;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class PackListRequest extends ApiCall {

    public String keyword=null;
    public int page=0;

    public PackListRequest(int page, String keyword) {
        super();
        baseUrl= "https://api.example/lumen/public/user/packlists";
        method= HttpMethod.get;
        this.page = page;
        this.keyword=keyword;
    }

    @Override
    public Map<String, String> requestHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("user_id", App.getPreferences().getUserId());
        headers.put("access_token", App.getPreferences().getAccessToken());

        // The header is added only for a positive page, so 0 or a negative value leaves paging to
        // the server.
        if(page>0) {
            headers.put("page_no", String.valueOf(page<=0 ? 1 : page));
        }

        // A null keyword omits the header rather than sending an empty one.
        if(keyword!=null) {
            headers.put("keyword", keyword==null ? "" : keyword);
        }

        return headers;
    }
}
