/*
 * Builds a GET call for the user's withdrawal requests. The page is sent as a header along with
 * the stored user id and access token.
 */
package app.gift.request;

import app.net.callback.ApiCall;
import app.net.callback.HttpMethod;

import com.fenleto.liveplus.App;

import java.util.HashMap;
import java.util.Map;

public class WithdrawRequestListRequest extends ApiCall {

    public int page=0;

    public WithdrawRequestListRequest(int page) {
        super();
        baseUrl= "https://api.example/lumen/public/user/withdrawreqlist";
        method= HttpMethod.get;
        this.page = page;
    }

    @Override
    public Map<String, String> requestHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("user_id", App.getPreferences().getUserId());
        headers.put("access_token", App.getPreferences().getAccessToken());

        // For a page of 0 or below, the page_no header is left out.
        if(page>0) {
            headers.put("page_no", String.valueOf(page<=0 ? 1 : page));
        }

        return headers;
    }
}
